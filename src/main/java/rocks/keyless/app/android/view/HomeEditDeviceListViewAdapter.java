/*
 * Shows devices as rows with a label and an editable field, and writes what the user types back
 * into the Device objects. For the "agent" user type the field edits the device's name; for any
 * other type it edits the occupant setting. Vacation rental guests see the field but cannot edit
 * it.
 */
package rocks.keyless.app.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.mqtt.iot.Device;

public class HomeEditDeviceListViewAdapter extends BaseAdapter {

    private EditText edt_lock;
    private Context mycontext;
    private List<Device> mydevicelist;
    private  String userType;

    public HomeEditDeviceListViewAdapter(Context context, List<Device> myDeviceList, String userType) {
        this.mydevicelist = myDeviceList;
        this.mycontext = context;
        this.userType = userType;
    }

    @Override
    public int getCount() {
        return mydevicelist.size();
    }

    @Override
    public Object getItem(int position) {
        return mydevicelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        LayoutInflater layoutInflater = (LayoutInflater) mycontext
                .getSystemService(mycontext.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on each call with no parent, so convertView is never reused and
        // each row gets its own EditText and watcher.
        convertView = layoutInflater.inflate(R.layout.my_home_part_two_lock_item , null,
                false);
        TextView txt_lock = (TextView) convertView.findViewById(R.id.txt_lock);
        // This field is overwritten by every getView call, so after drawing it holds the EditText
        // of the last row built.
        edt_lock = (EditText) convertView.findViewById(R.id.edt_lock);
        txt_lock.setText(mydevicelist.get(position).getName());
        // userType must not be null, since equals is called on it; the same test decides which
        // property the watcher below updates.
        if (userType.equals("agent")) {
            edt_lock.setText(mydevicelist.get(position).getName());
        } else {
            edt_lock.setText(mydevicelist.get(position).getOccupantSetting());
        }
        if (RentlySharedPreference.isVacationRentalGuest(RentlySharedPreference.getInstance(mycontext))) {
            edt_lock.setEnabled(false);
        }
        // The watcher is added after setText, so filling the field does not write back to the
        // device.
        edt_lock.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence occupentName, int start, int before, int count) {

                if (userType.equals("agent")) {
                    // Every change writes the field's whole current text to the device at this
                    // row's position, so typing "Door" sets the name to "D", "Do", "Doo" and then
                    // "Door".
                    mydevicelist.get(position).setName(occupentName.toString());
                } else {
                    mydevicelist.get(position).setOccupantSetting(occupentName.toString());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return convertView;
    }
}

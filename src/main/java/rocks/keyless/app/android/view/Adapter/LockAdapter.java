/*
 * Lists a hub's lock code schedules by name and validity type, and forwards edit taps to a
 * LockCodeListener. The ArrayAdapter is seeded with hub.getLockScheduleList(), and refreshList
 * reloads it from the hub. Rows use a view holder so their views are looked up once per inflated
 * row.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Schedule;

public class LockAdapter  extends ArrayAdapter<Schedule>{
    Context context ;
    NetworkRequests networkRequests;
    SharedPreferences sharedPreferences;
    Hub hub;
    private LockCodeListener lockCodeListener;

    public LockAdapter(Context context, Hub hub, LockCodeListener lockCodeListener) {
        // hub is dereferenced here, so it must not be null.
        super(context,0,hub.getLockScheduleList());
        this.context = context;
        this.lockCodeListener = lockCodeListener;
        networkRequests = new NetworkRequests();
        sharedPreferences = RentlySharedPreference.getInstance(context);
        this.hub =  hub;

    }
    public void refreshList()
    {
        //Update from the list and notify the Adapter
        this.clear();
        // ArrayAdapter notifies its observers on clear and addAll by default, so no explicit
        // notifyDataSetChanged is needed here.
        this.addAll(this.hub.getLockScheduleList());

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows store their view lookups in a ViewHolder tag; recycled rows read them back
        // instead of calling findViewById again.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.living_room_temperature_shedule_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textViewValidityType = (TextView) convertView.findViewById(R.id.textViewValidityType);
            viewHolder.textViewLockName = (TextView) convertView.findViewById(R.id.textViewLockName);
            viewHolder.linearLayoutEdit = (LinearLayout) convertView.findViewById(R.id.linearLayoutEdit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        final Schedule schedule = getItem(position);

        // A failure while setting either text is only logged; the row is still returned with its
        // edit listener.
        try {

            viewHolder.textViewLockName.setText(schedule.getName());
        viewHolder.textViewValidityType.setText(schedule.getValidityType());
        }
        catch (Exception e)
        {
            Utility.printStackTrace(e);
        }
        // The listener is replaced on every bind, so a recycled row edits the schedule it
        // currently shows.
        viewHolder.linearLayoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSchecule(schedule);
            }
        });

        return convertView;
    }
    private void editSchecule(Schedule schedule)
    {
        // Without a listener, edit taps do nothing.
        if(lockCodeListener!=null)
        {
            lockCodeListener.onEditLockCode(schedule);
        }
    }
    private class ViewHolder{
        TextView textViewValidityType;
        TextView textViewLockName;
        LinearLayout linearLayoutEdit;
    }
    public interface LockCodeListener{
        void onEditLockCode(Schedule schedule);
    }

}

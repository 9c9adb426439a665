/*
 * Shows a list of selectable devices in a RecyclerView, where each row has a name, a type icon and
 * a checkbox. Each checkbox change is written straight back into the VacationSwitchItem list
 * passed in. Tapping anywhere on a row toggles its checkbox, which fires the listener set during
 * binding, so the item's checked flag follows the view. The adapter holds the caller's list
 * reference rather than a copy, so the caller sees selections in the same objects.
 */
package rocks.keyless.app.android.view.Adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.mqtt.iot.DeviceType;

public class VacationSwitchListAdapter extends RecyclerView.Adapter<VacationSwitchListAdapter.MyViewHolder> {
    private AppCompatActivity mContext;
    private List<VacationSwitchItem> deviceList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titletv;
        public ImageView thumbnail;
        public CheckBox checked;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.imageViewIcon);
            titletv = (TextView) view.findViewById(R.id.textViewName);
            checked = (CheckBox) view.findViewById(R.id.checkBoxDeviceSelection);

            // A row tap flips the checkbox, and the change listener attached in onBindViewHolder
            // then records the new state in the item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checked.setChecked(!checked.isChecked());
                }
            });
        }
    }

    public VacationSwitchListAdapter(AppCompatActivity mContext, List<VacationSwitchItem> itemList) {
        this.mContext = mContext;
        this.deviceList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scene_device_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        VacationSwitchItem deviceItem = deviceList.get(position);
        holder.titletv.setText(deviceItem.getDeviceName());

        // detach the listener of a recycled holder so it does not update the previous item
        holder.checked.setOnCheckedChangeListener(null);
        // This runs while no listener is attached, so loading the stored state does not trigger a
        // write-back.
        holder.checked.setChecked(deviceItem.isChecked());

        // device type icon
        if (deviceItem.getDeviceType() == DeviceType.SWITCH) {
            // Only the switch, light bulb and dimmable switch types get an icon here; any other
            // type sets no image on this holder.
            holder.thumbnail.setImageResource(R.drawable.switch_on);
        } else if (deviceItem.getDeviceType() == DeviceType.LIGHTBULB) {
            holder.thumbnail.setImageResource(R.drawable.light_on);
        }  else if (deviceItem.getDeviceType() == DeviceType.DIMMABLE_SWITCH) {
            holder.thumbnail.setImageResource(R.drawable.dimmable_switch_on);
        }

        // The listener captures the bound position and updates the item at that index in
        // deviceList.
        holder.checked.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                (deviceList.get(position)).setChecked(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }
}

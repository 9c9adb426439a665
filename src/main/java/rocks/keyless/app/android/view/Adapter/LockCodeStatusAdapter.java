/*
 * Shows every lock on a hub with its status icon, its name and its status for one lock code
 * schedule, plus a retry control on each row. The adapter is seeded with the hub's LOCK devices,
 * or with an empty list when the hub is null, and refreshList reloads them the same way. A retry
 * tap passes the tapped device's id and the schedule id to the listener.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Lock;

public class LockCodeStatusAdapter extends ArrayAdapter<Device>{
    private Hub hub;
    private String scheduleId;
    LockCodeStatusListener listener;
    public LockCodeStatusAdapter(Context context, Hub hub, String scheduleId, LockCodeStatusListener listener) {
        // A null hub yields an empty list instead of failing in the super constructor.
        super(context, R.layout.lock_code_status_item,hub==null?new ArrayList<Device>():hub.getAllDevices(DeviceType.LOCK));
        this.hub = hub;
        this.scheduleId = scheduleId;
        this.listener = listener;
    }

    public void refreshList()
    {
        this.clear();
        if (hub != null) this.addAll(hub.getAllDevices(DeviceType.LOCK));
        // Notifies explicitly after reloading so the list redraws even when no devices were added.
        this.notifyDataSetChanged();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.lock_code_status_item, parent, false);
            viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            viewHolder.textViewStatus = (TextView) convertView.findViewById(R.id.textViewStatus);
            viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
            viewHolder.linearLayoutRetry = (LinearLayout) convertView.findViewById(R.id.linearLayoutRetry);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Items come from getAllDevices(DeviceType.LOCK) and each one is cast to Lock to read its
        // per-schedule status.
        Lock lock = (Lock) getItem(position);
        Utility.displayLockStatus(getContext(), viewHolder.imageViewIcon, null , lock);
        viewHolder.textViewName.setText(Utility.getThingName(getContext(), lock));
        String status =  lock.getScheduleStatus(scheduleId);
        // A null status clears the text so a recycled row shows no stale status.
        if(status!=null) {
            viewHolder.textViewStatus.setText("Status : " + status);
        }
        else {
            viewHolder.textViewStatus.setText("");
        }
        viewHolder.linearLayoutRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View context) {
                if(listener!=null)
                {
                    // The device is looked up by the position captured at bind time, so its id is
                    // read when the retry is tapped.
                    listener.onRefreshClicked(getItem(position).getId(), scheduleId);

                }
            }
        });
        return convertView;
    }
    private class ViewHolder
    {
        ImageView imageViewIcon;
        TextView textViewName;
        TextView textViewStatus;
        LinearLayout linearLayoutRetry;

    }
    /**
     * Receives the device id and the schedule id whose code should be retried.
     */
    public static interface LockCodeStatusListener
    {
        public void onRefreshClicked(String id, String scheduleId);
    }
}

/*
 * Shows vacation device cards, each with a name, two setting lines and a type icon taken from a
 * VacationListItem. Tapping a card named "Switch" sends the "SWITCH-ON-CLICK" intent through
 * LocalBroadcastManager, so any receiver registered in the app for that action can react. Cards
 * with any other name, "Thermostat" included, send nothing.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rocks.keyless.app.android.R;

public class VacationListAdapter extends RecyclerView.Adapter<VacationListAdapter.MyViewHolder> {

    private List<VacationListItem> deviceList;
    /**
     * The activity serves as the context for the local broadcast manager.
     */
    private AppCompatActivity mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView titletv, settingstv1, settingstv2;

        public MyViewHolder(View view) {
            super(view);
            thumbnail=(ImageView)view.findViewById(R.id.thumbnail);
            titletv = (TextView) view.findViewById(R.id.titletv);
            settingstv1 = (TextView) view.findViewById(R.id.settingstv1);
            settingstv2 = (TextView) view.findViewById(R.id.settingstv2);
        }
    }


    public VacationListAdapter(AppCompatActivity context, List<VacationListItem> deviceList) {
        this.mContext=context;
        this.deviceList = deviceList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vacation_device_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final VacationListItem deviceItem = deviceList.get(position);
        holder.titletv.setText(deviceItem.getName());
        holder.settingstv1.setText(deviceItem.getSetting1());
        holder.settingstv2.setText(deviceItem.getSetting2());
        // getDeviceTypeIcon must return a drawable resource id.
        holder.thumbnail.setImageResource(deviceItem.getDeviceTypeIcon());
        // A new listener is set on every bind so a recycled card reacts to its current item,
        // captured as deviceItem.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match is on the exact, case-sensitive display name.
                if (deviceItem.getName().equals("Switch")) {
                    Intent intent = new Intent("SWITCH-ON-CLICK");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
                else if (deviceItem.getName().equals("Thermostat")) {

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }
}

/*
 * Shows a list of devices as rows with a name, a status icon and a checkbox that marks whether
 * each device belongs to a scene. Binding reads the shared Scene to set each checkbox, and draws
 * the icon from the scene's copy of the device when it has one. Toggling a checkbox writes back to
 * that same Scene. Checking re-adds a device the scene holds as removed; for a device the scene
 * lacks, it hands the device to the click listener instead. Unchecking removes the device and
 * redraws every row. Row taps reach the listener through the holder, which keeps the adapter's
 * listener.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DimmableSwitch;
import rocks.keyless.app.android.mqtt.iot.GarageDoor;
import rocks.keyless.app.android.mqtt.iot.LightBulb;
import rocks.keyless.app.android.mqtt.iot.Lock;
import rocks.keyless.app.android.mqtt.iot.Scene;
import rocks.keyless.app.android.mqtt.iot.Security;
import rocks.keyless.app.android.mqtt.iot.Switch;
import rocks.keyless.app.android.mqtt.iot.Thermostat;
import rocks.keyless.app.android.mqtt.iot.ValveController;

public class SceneDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback for a device the user tapped, or checked while the scene does not yet hold it.
     */
    public interface OnItemClickListener {
        void onItemClicked(Device device);
    }

    OnItemClickListener listener;
    ArrayList<Device> deviceList;
    Context context;
    /**
     * May be null; then binding leaves each checkbox in whatever state it had, and checkbox
     * changes alter nothing.
     */
    Scene scene;

    public SceneDetailsAdapter(Context context,Scene scene,ArrayList<Device> deviceList,OnItemClickListener listener) {
        this.context = context;
        this.deviceList = deviceList;
        this.scene = scene;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_device_item, parent, false);
        // Every row uses the same layout and holder type, so onBindViewHolder can cast without
        // checking the view type.
        return new SceneDetailsAdapter.GenericViewHolder(v, listener);
    }

    private Device getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Device currentItem = getItem(position);
        SceneDetailsAdapter.GenericViewHolder genericViewHolder = (SceneDetailsAdapter.GenericViewHolder) holder;
        setName(genericViewHolder.textViewName,currentItem);
        setImage(genericViewHolder.imageViewIcon,currentItem);
        if (scene != null) {
            // The checked-change listener is detached while binding, so setting the state here
            // does not run onCheckedChanged for this row.
            genericViewHolder.checkBoxDeviceSelection.setOnCheckedChangeListener(null);
            // Uses the id overload of hasDevice, while onCheckedChanged uses the Device overload.
            if (scene.hasDevice(currentItem.getId())) {
                genericViewHolder.checkBoxDeviceSelection.setChecked(true);
            }
            else {
                genericViewHolder.checkBoxDeviceSelection.setChecked(false);
            }
            genericViewHolder.checkBoxDeviceSelection.setOnCheckedChangeListener(genericViewHolder);
            // Redraws the icon from the scene's stored device, so the row shows the state saved in
            // the scene; if getDevice yields null, setImage does nothing and the icon drawn from
            // the list device stays.
            setImage(genericViewHolder.imageViewIcon,scene.getDevice(currentItem.getId()));
        }
    }

    private void setName(TextView textView,Device device){
        textView.setText(Utility.getThingName(context, device));
    }
    /**
     * Picks the status drawing by runtime type, and the first matching instanceof wins, so
     * DimmableSwitch is tested before Switch and reaches displaySwitchStatus under its own static
     * type. Unknown types get the error drawable, and a null view or device leaves the icon
     * untouched.
     */
    private void setImage(ImageView imageView,Device device) {
        if (imageView != null && device != null) {
            if (device instanceof Lock) {
                Utility.displayLockStatus(context, imageView, null, (Lock) device);
            } else if (device instanceof Security) {
                Utility.displaySecurityStatus(context, imageView, null, (Security) device);
            } else if (device instanceof LightBulb) {
                Utility.displayLightbulbStatus(context, imageView, null, (LightBulb) device);
            } else if (device instanceof DimmableSwitch) {
                Utility.displaySwitchStatus(context, imageView, null, (DimmableSwitch) device);
            } else if (device instanceof Switch) {
                Utility.displaySwitchStatus(context, imageView, null, (Switch) device);
            } else if (device instanceof GarageDoor) {
                Utility.displayGarageDoorStatus(context, imageView, null, (GarageDoor) device);
            } else if (device instanceof Thermostat) {
                // Thermostats have no Utility helper here; only the choice between two drawables
                // tells default mode from not.
                if (device.isInDefaultMode()) {
                    imageView.setImageResource(R.drawable.thermostat_watermark);
                } else {
                    imageView.setImageResource(R.drawable.thermostat);
                }
            } else if (device instanceof ValveController) {
                Utility.displayValveControllerStatus(context,imageView, null,(ValveController)device);
            } else {
                imageView.setImageResource(R.drawable.error);
            }
        }
    }

    /**
     * Clears the device from the scene by id and rebinds all rows so checkboxes and icons reflect
     * the new membership.
     */
    private void removeDevice(Device device) {
        if (device != null && scene != null) {
            scene.removeDevice(device.getId());
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    private class GenericViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
        OnItemClickListener listener;
        TextView textViewName;
        ImageView imageViewIcon;
        CheckBox checkBoxDeviceSelection;
        public GenericViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.imageViewIcon);
            checkBoxDeviceSelection = (CheckBox) itemView.findViewById(R.id.checkBoxDeviceSelection);
            itemView.setOnClickListener(this);
            // Attached once here; onBindViewHolder detaches and reattaches it around each
            // programmatic setChecked.
            checkBoxDeviceSelection.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index even if the list changed since
            // binding.
            int position = getAdapterPosition();
            sendClickEvent(position);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = getAdapterPosition();
            Device device = getItem(position);

            try {
                if (scene != null) {
                    if (isChecked) {
                        // Checking a device the scene marked as removed restores it directly.
                        if (scene.isInRemovedDevice(device)) {
                            scene.addDevice(device);
                        }
                        else if (!(scene.hasDevice(device))){
                            // A device the scene has never held is passed to the listener instead,
                            // and the box is cleared; that setChecked(false) runs this method
                            // again with isChecked false, which calls removeDevice and refreshes
                            // the list.
                            sendClickEvent(position);
                            buttonView.setChecked(false);
                        }
                    }
                    else {
                        removeDevice(getItem(position));
                    }
                }
            }
            catch (Exception e) {
                // Any failure in the scene calls is only logged, so the checkbox stays in the
                // state the user left it.
                e.printStackTrace();
            }
        }
        private void sendClickEvent(int position) {
            if (listener != null) {
                listener.onItemClicked(getItem(position));
            }
        }
    }
}

/*
 * Binds a list of devices to rows that show each device's state, plus a checkbox that is ticked
 * when the group already holds that device. getView picks a layout from the view type given by
 * getItemViewType. Switches and dimmable switches share the switch layout, and every other device
 * type uses the light-bulb layout. The row's holder is stored as its tag, so a recycled row skips
 * the view lookups. Each bind wires the checkbox first and then calls the display method for the
 * row type, which fills in the checkbox, name, power, icon, mode text and colour; checkbox changes
 * go to the OnDeviceCheckListener with the row's device.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.DimmableSwitch;
import rocks.keyless.app.android.mqtt.iot.Group;
import rocks.keyless.app.android.mqtt.iot.LightBulb;
import rocks.keyless.app.android.mqtt.iot.Switch;

public class GroupControllerDetailsAdapter extends BaseAdapter {
    /**
     * View-type codes returned by getItemViewType; getViewTypeCount depends on the largest of them
     * being 3.
     */
    public static int TYPE_SWITCH =1;
    public static int TYPE_DIMMABLE_SWITCH = 2;
    public static int TYPE_LIGHTBULB = 3;
    private Context context;
    /**
     * Kept by reference; getCount and getItem read it directly, so the caller's later changes show
     * up after the list is redrawn.
     */
    private List<Device> deviceList;
    /**
     * Used only for the membership test that decides each checkbox's checked state.
     */
    private Group group;
    /**
     * May be null; the checkbox callback checks for null before calling it.
     */
    private OnDeviceCheckListener listener;

    public GroupControllerDetailsAdapter(Context context, Group group, List<Device> deviceList,OnDeviceCheckListener listener) {
        this.context = context;
        this.group = group;
        this.deviceList = deviceList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Device getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a device when the list is reordered.
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // view types run up to TYPE_LIGHTBULB, so the count must cover index 3
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Any device type other than SWITCH or DIMMABLE_SWITCH falls through to TYPE_LIGHTBULB,
        // and getView then casts that item to LightBulb. For example, a DIMMABLE_SWITCH gives 2
        // and uses the switch layout.
        return getItem(position).getDeviceType() == DeviceType.SWITCH ? TYPE_SWITCH :
                (getItem(position).getDeviceType() == DeviceType.DIMMABLE_SWITCH ? TYPE_DIMMABLE_SWITCH :
                        TYPE_LIGHTBULB);
    }

    /**
     * Base holder with the two views both layouts share, so getView can wire the checkbox without
     * knowing the row type.
     */
    public class ViewHolder{
        public TextView textViewName;
        public CheckBox checkBoxDeviceSelection;
    }
    public class NormalViewHolder extends ViewHolder{
        public TextView textViewMode,textViewLastActivity;
        public ImageView imageViewIcon;
        public LinearLayout linearLayoutLastActivity;
    }
    /**
     * Adds the power text, which displaySwitchData shows only for dimmable switches.
     */
    public class SwitchViewHolder extends NormalViewHolder{
      public TextView textViewPower;
    }
    /**
     * Adds the colour swatch, its red, green and blue values and their container, on top of the
     * shared fields.
     */
    public class LightBulbViewHolder extends NormalViewHolder{
        public TextView textViewPower;
        public ImageView imageViewColor;
        public TextView textViewRed,textViewGreen,textViewBlue;
        public LinearLayout linearLayoutColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        ViewHolder viewHolder;

        // A new row is inflated and its views are looked up once; the holder is kept in the tag
        // for reuse.
        if (convertView == null) {
            if(viewType == TYPE_SWITCH || viewType == TYPE_DIMMABLE_SWITCH) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dashboard_switch, parent, false);
                SwitchViewHolder switchViewHolder = new SwitchViewHolder();
                switchViewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
                switchViewHolder.textViewMode = (TextView) convertView.findViewById(R.id.textViewMode);
                switchViewHolder.textViewLastActivity = (TextView) convertView.findViewById(R.id.textViewLastActivity);
                switchViewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
                switchViewHolder.textViewPower =(TextView) convertView.findViewById(R.id.textViewPower);
                switchViewHolder.linearLayoutLastActivity  = (LinearLayout)convertView.findViewById(R.id.linearLayoutLastActivity);
                switchViewHolder.checkBoxDeviceSelection = (CheckBox) convertView.findViewById(R.id.checkBoxDeviceSelection);
                viewHolder = switchViewHolder;
            }else {
                convertView = LayoutInflater.from(context).inflate(R.layout.dashboard_lightbulb, parent, false);
                LightBulbViewHolder lightBulbViewHolder = new LightBulbViewHolder();
                lightBulbViewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
                lightBulbViewHolder.textViewMode = (TextView) convertView.findViewById(R.id.textViewMode);
                lightBulbViewHolder.textViewLastActivity = (TextView) convertView.findViewById(R.id.textViewLastActivity);
                lightBulbViewHolder.linearLayoutLastActivity  = (LinearLayout)convertView.findViewById(R.id.linearLayoutLastActivity);
                lightBulbViewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);

                lightBulbViewHolder.textViewPower = (TextView) convertView.findViewById(R.id.textViewPower);

                lightBulbViewHolder.imageViewColor = (ImageView) convertView.findViewById(R.id.imageViewColor);
                lightBulbViewHolder.textViewRed =(TextView) convertView.findViewById(R.id.textViewRed);
                lightBulbViewHolder.textViewGreen =(TextView) convertView.findViewById(R.id.textViewGreen);
                lightBulbViewHolder.textViewBlue =(TextView) convertView.findViewById(R.id.textViewBlue);
                lightBulbViewHolder.linearLayoutColor  = (LinearLayout)convertView.findViewById(R.id.linearLayoutColor);
                lightBulbViewHolder.checkBoxDeviceSelection = (CheckBox) convertView.findViewById(R.id.checkBoxDeviceSelection);
                viewHolder = lightBulbViewHolder;
            }
            convertView.setTag(viewHolder);
        } else {
            // ListView recycles a row only for a position of the same view type, so this holder
            // matches the cast made below.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This runs before the display method calls setChecked. So when a recycled row's checked
        // state changes during binding, that change is reported to the listener.
        setCheckBoxListener(viewHolder.checkBoxDeviceSelection,position);

        if (viewType == TYPE_SWITCH || viewType == TYPE_DIMMABLE_SWITCH) {
            // The cast holds only if every item of a switch type is a Switch instance.
            displaySwitchData((Switch) getItem(position), (SwitchViewHolder) viewHolder);
        }else {
            displayLightBulbData((LightBulb) getItem(position), (LightBulbViewHolder) viewHolder);
        }

        return convertView;
    }

    /**
     * Agents are locked out while the hub's primary resident is in occupation: the checkbox is
     * disabled and no new listener is attached. Otherwise it is enabled and given a listener bound
     * to this position.
     */
    private void setCheckBoxListener(CheckBox checkBoxDeviceSelection, final int position) {
        if (RentlySharedPreference.isAgent(RentlySharedPreference.getInstance(context)) && Controller.getInstance().getHub() != null && Controller.getInstance().getHub().isPrimaryResidentOccupied()) {
            checkBoxDeviceSelection.setEnabled(false);
        } else {
            checkBoxDeviceSelection.setEnabled(true);

            if (checkBoxDeviceSelection != null) {
                checkBoxDeviceSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (listener != null) {
                            // Looks the device up by the captured position at click time, not at
                            // bind time.
                            listener.onDeviceChecked(getItem(position), (CheckBox) buttonView);
                        }
                    }
                });
            }
        }
    }

    /**
     * The checked state is worked out again from group membership on every bind, so a tick
     * survives scrolling only if the group holds the device.
     */
    private void setCheckBox(Device device, CheckBox checkBoxDeviceSelection) {
        if(checkBoxDeviceSelection!=null) {
            checkBoxDeviceSelection.setVisibility(View.VISIBLE);
            if(group.hasDevice(device)){
                checkBoxDeviceSelection.setChecked(true);
            }else {
                checkBoxDeviceSelection.setChecked(false);
            }
        }
    }

    /**
     * The mode is chosen in this order: an empty target mode gives the blank error state;
     * otherwise isOff is tested before isOn, and if neither holds, the error state with the target
     * mode. Dimmable and plain switches differ only in their icons.
     */
    public void displaySwitchData(Switch device, SwitchViewHolder viewHolder){
        TextView txt_switch_name = viewHolder.textViewName;
        ImageView img_sw = viewHolder.imageViewIcon;
        TextView txt_switch_mode = viewHolder.textViewMode;
        TextView txt_switch_last_activity = viewHolder.textViewLastActivity;
        TextView txt_switch_power = viewHolder.textViewPower;

        setCheckBox(device,viewHolder.checkBoxDeviceSelection);
        // Dimmable switches show their value as a percentage, e.g. 40 gives "Power: 40%"; plain
        // switches hide the power text.
        if (device instanceof DimmableSwitch){
            txt_switch_power.setVisibility(View.VISIBLE);
            DimmableSwitch dimmableSwitch = (DimmableSwitch)device;
            txt_switch_power.setText("Power: "+dimmableSwitch.getValue()+"%");
        }else {
            txt_switch_power.setVisibility(View.GONE);
        }

        // setText hides the view when the value is empty, so an unnamed switch row has no name
        // line.
        setText(txt_switch_name,device.getOccupantSetting());
        setText(txt_switch_last_activity,device.getLastActivity());
        String targetMode = device.getTargetMode();
        // An empty target mode ends up as blank black text with the error icon.
        if(TextUtils.isEmpty(targetMode)){
            displayError(img_sw, txt_switch_mode, targetMode);
        }else if (device instanceof DimmableSwitch){
            if(device.isOff()){
                displayStatus(img_sw, txt_switch_mode, R.drawable.dimmable_switch_off,
                        "Off", ContextCompat.getColor(context, R.color.red));
            }else if(device.isOn()) {
                displayStatus(img_sw, txt_switch_mode, R.drawable.dimmable_switch_on,
                        "On", ContextCompat.getColor(context, R.color.green));
            }else {
                displayError(img_sw,txt_switch_mode, targetMode);
            }

        }else if(device.isOff()){
            displayStatus(img_sw, txt_switch_mode, R.drawable.switch_off,
                    "Off", ContextCompat.getColor(context, R.color.red));
        }else if(device.isOn()) {
            displayStatus(img_sw, txt_switch_mode, R.drawable.switch_on,
                    "On", ContextCompat.getColor(context, R.color.green));
        }else {
            displayError(img_sw,txt_switch_mode, targetMode);
        }
    }


    /**
     * The whole bind is wrapped so that any exception is logged and skipped. When that happens,
     * the views not yet set keep the values from the row's previous use.
     */
    public void displayLightBulbData(LightBulb lightBulb, LightBulbViewHolder lightBulbViewHolder){
        try{
            // Made visible here, but displayLastActivity at the end may hide it again.
            lightBulbViewHolder.linearLayoutLastActivity.setVisibility(View.VISIBLE);
            // An empty name is set to blank text rather than hidden, unlike in switch rows.
            if(TextUtils.isEmpty(lightBulb.getOccupantSetting())){
                lightBulbViewHolder.textViewName.setText("");
            }else {
                lightBulbViewHolder.textViewName.setText(lightBulb.getOccupantSetting());
            }

            setCheckBox(lightBulb,lightBulbViewHolder.checkBoxDeviceSelection);

            String targetMode = lightBulb.getTargetMode();
            // Shows the raw value with no percent sign, e.g. 75 gives "75".
            lightBulbViewHolder.textViewPower.setText(""+lightBulb.getValue());
            if(TextUtils.isEmpty(targetMode)){
                displayError(lightBulbViewHolder.imageViewIcon, lightBulbViewHolder.textViewMode, targetMode);
            }else {
                // Bulbs test isOn before isOff, the reverse of the switch order.
                if (lightBulb.isOn()) {
                    displayStatus(lightBulbViewHolder.imageViewIcon, lightBulbViewHolder.textViewMode, R.drawable.light_on,
                            "On", ContextCompat.getColor(context, R.color.green));
                } else if(lightBulb.isOff()){
                    displayStatus(lightBulbViewHolder.imageViewIcon, lightBulbViewHolder.textViewMode, R.drawable.light_off,
                            "Off", ContextCompat.getColor(context, R.color.red));
                }else {
                    displayError(lightBulbViewHolder.imageViewIcon,lightBulbViewHolder.textViewMode, targetMode);
                }
            }

            // A colour value of -1 hides the colour block. Otherwise the swatch is painted from
            // the three components and each is shown as a number, e.g. 255, 128 and 0 give the
            // texts "255", "128" and "0".
            if(lightBulb.getColorValue()== -1){
                lightBulbViewHolder.linearLayoutColor.setVisibility(View.GONE);
            }else {
                lightBulbViewHolder.linearLayoutColor.setVisibility(View.VISIBLE);
                lightBulbViewHolder.imageViewColor.setBackgroundColor(Color.rgb(lightBulb.getRed(), lightBulb.getGreen(), lightBulb.getBlue()));
                lightBulbViewHolder.textViewRed.setText(""+lightBulb.getRed());
                lightBulbViewHolder.textViewGreen.setText(""+lightBulb.getGreen());
                lightBulbViewHolder.textViewBlue.setText(""+lightBulb.getBlue());
            }

            displayLastActivity(lightBulbViewHolder.linearLayoutLastActivity, lightBulbViewHolder.textViewLastActivity,lightBulb.getLastActivity());
        }catch (Exception e){
            Utility.printStackTrace(e);
        }
    }

    /**
     * Does nothing if either view is null; an empty activity string hides the whole container
     * instead of showing a blank.
     */
    public void displayLastActivity(LinearLayout linearLayoutLastActivity, TextView textViewLastActivity, String lastActivity){
        if(linearLayoutLastActivity !=null && textViewLastActivity !=null) {
            if (Utility.isEmpty(lastActivity)) {
                linearLayoutLastActivity.setVisibility(View.GONE);
            } else {
                linearLayoutLastActivity.setVisibility(View.VISIBLE);
                textViewLastActivity.setText(lastActivity);
            }
        }
    }

    /**
     * A null or empty text hides the view; otherwise it is shown again, since a recycled row may
     * have hidden it.
     */
    public void setText(TextView textView,String text){
        if(TextUtils.isEmpty(text)){
            textView.setVisibility(View.GONE);
        }else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Maps the mode to a label. Empty gives blank black text, "error" in any case gives "Error" in
     * red, and any other value gives "Unknown" in black. All of them use the error icon.
     */
    public void displayError(ImageView imageViewIcon, TextView textViewMode, String mode){
        if(TextUtils.isEmpty(mode)){
            displayError(imageViewIcon, textViewMode,"",Color.BLACK);
        }else if(mode.equalsIgnoreCase("error")) {
            displayError(imageViewIcon, textViewMode,"Error", Color.RED);
        }else {
            displayError(imageViewIcon, textViewMode,"Unknown", Color.BLACK);
        }
    }

    /**
     * Always shows the error drawable; only the label and its colour vary.
     */
    public void displayError(ImageView imageViewIcon, TextView textViewMode, String errorMessage, int textColor){
        displayStatus(imageViewIcon, textViewMode, R.drawable.error,
                errorMessage, textColor);
    }

    /**
     * Any exception from setting the views, such as a null view, is printed and swallowed, so the
     * row still binds.
     */
    public void displayStatus(ImageView imageViewIcon, TextView textViewMode, int resID, String status, int textColor){
        try {
            imageViewIcon.setImageResource(resID);
            textViewMode.setText(status);
            textViewMode.setTextColor(textColor);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called from a row's checkbox with the device at that position and the checkbox itself.
     */
    public interface OnDeviceCheckListener {
        void onDeviceChecked(Device device, CheckBox checkBox);
    }
}

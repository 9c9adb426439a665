/*
 * Valve controller device in the flood-protection group. It parses each incoming MQTT message into
 * its status and exposes on and off checks based on the target mode.
 */
package rocks.keyless.app.android.mqtt.iot;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.DashboardModel;

public class ValveController extends Device {


    //Constructor
    public ValveController(String id, String name){
        super(id, name, DeviceType.VALVE_CONTROLLER);
        setDeviceGroup(DeviceGroup.FLOOD_PROTECTION);
    }

    /**
     * Logs the raw message. Any exception from parsing is logged and swallowed here.
     */
    @Override
    public void onMessageReceived(String messageContent){

        LogCat.i("ValveController", "New Message(id="+id+")\n"+ messageContent);
        try{
            parseMessage(messageContent);
        }catch (Exception e){
            Utility.printStackTrace(e);
        }
    }

    /**
     * True only for a target mode equal to "on" in any case. For an empty or other mode, isOn and
     * isOff are both false.
     */
    public boolean isOn(){
        boolean state = false;
        if (!Utility.isEmpty(getTargetMode())){
            if (getTargetMode().equalsIgnoreCase("on")){
                state = true;
            }
        }
        return state;
    }

    public boolean isOff(){
        boolean state = false;
        if (!Utility.isEmpty(getTargetMode())){
            if (getTargetMode().equalsIgnoreCase("off")){
                state = true;
            }
        }
        return state;
    }


    /**
     * The status section drives the update: without it nothing changes and listeners are not
     * called. Otherwise last activity is set to the newest metadata timestamp, and listeners get a
     * null intent.
     */
    private void parseMessage(String messageContent) {
        try {
            parseResponseMessage(messageContent);
            if(statusObj != null){
                DashboardModel.parseJsonForValveController(this, statusObj);
                setLastActivity(getMetadataTimestamp());
                notifyUI(null);
            }

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }
}

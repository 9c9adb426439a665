package rocks.keyless.app.android.model;

import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;

public class DimmableSwitchModel extends BaseModel {

    /**
     * Function is used to update All Switch Mode of DimmableSwitch
     */
    public boolean updateAllSwitchMode(String devId,String switchMode){
        // Sends through DashboardModel, which is given this model's networkCallingMethods so both
        // use the same network instance.
        DashboardModel dashboardModel = new DashboardModel();
        dashboardModel.setNetworkCallingMethods(this.networkCallingMethods);
        // The mode string is sent unchanged as {"commands":{"mode":switchMode}}.
        APIResponse apiResp = dashboardModel.updateDeviceStatus(devId, getSwitchModeJson(switchMode));
        return apiResp.getStatus();
    }

    /**
     * Function is used to update Dimmable switch Power
     */
    public boolean updateDimmableSwitchPower(String devId,String switchPower){
        DashboardModel dashboardModel = new DashboardModel();
        dashboardModel.setNetworkCallingMethods(this.networkCallingMethods);
        APIResponse apiResp = dashboardModel.updateDeviceStatus(devId, getSwitchPowerJson(switchPower));
        return apiResp.getStatus();
    }

    /**
     * Function is used to get SwitchMode Json for Dimmable Switch
     */
    public String getSwitchModeJson(boolean switchMode){
        String ret;
        if(switchMode){
            ret=getSwitchModeJson("on");
        }else{
            ret=getSwitchModeJson("off");
        }
        return ret;
    }

    /**
     * Function is used to get SwitchMode Json
     */
    private String getSwitchModeJson(String mode) {
        // Returns "" if the JSON cannot be built.
        String ret = "";
        JSONObject mySwtchJObj = new JSONObject();
        JSONObject myCommandJObj = new JSONObject();
        try {
            myCommandJObj.put("mode", mode);
            mySwtchJObj.put("commands", myCommandJObj);
            ret = mySwtchJObj.toString();
        }catch(Exception e) {
            Utility.printStackTrace(e);
        }
        return ret;
    }

    /**
     * Function is used to get SwitchPower Json for Dimmable Switch
     */
    private String getSwitchPowerJson(String power) {
        String ret = "";
        JSONObject mySwtchJObj = new JSONObject();
        JSONObject myCommandJObj = new JSONObject();
        try {
            // Power is sent as the given string and is not converted to a number. Body:
            // {"commands":{"power":power}}.
            myCommandJObj.put("power", power);
            mySwtchJObj.put("commands", myCommandJObj);
            ret = mySwtchJObj.toString();
        }catch(Exception e) {
            Utility.printStackTrace(e);
        }
        return ret;
    }
}

/*
 * Reads and updates a hub's vacation settings over the network and builds the JSON bodies for
 * those updates. getVacationDetailsAll fills a VacationResponse from whichever vacation keys the
 * server returns, using jsonArrayToDeviceArr for the device list. updateVacationDetails sends a
 * prepared parameter string and reports success and message. The format methods each build one
 * part of such a body: the switch schedule with its devices, the thermostat mode with setpoints,
 * and the on/off status.
 */
package rocks.keyless.app.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.model.response.VacationResponse;

public class VacationModel extends BaseModel {

    /**
     * Status and message are written in the finally block, so the response always carries them.
     * They are false and an empty message by default, the server's values when present, or false
     * with the exception text after a failure.
     */
    public APIResponse updateVacationDetails(String hubID, String mParam)

    {
        boolean mstatus = false;
        String mMsg = "";
        APIResponse response = new APIResponse();
        try {
            String returnJson = networkCallingMethods.updateVacationDetails(hubID, mParam);
            if (returnJson != null) {
                JSONObject jsonResponse = new JSONObject(returnJson);
                if (jsonResponse.has("success")) {
                    mstatus = jsonResponse.getBoolean("success");
                }

                if (jsonResponse.has("message")) {
                    mMsg = jsonResponse.getString("message");
                }
            }

        } catch (Exception e) {
            Utility.printStackTrace(e);
            mMsg = e.getMessage();
        } finally {
            response.setStatus(mstatus);
            response.setMessage(mMsg);
        }

        return response;

    }

    /**
     * Each field is set only when its key exists, so absent fields keep the VacationResponse
     * defaults. The response status is the vacation_status value itself, not whether the request
     * worked. An exception mid-parse keeps the fields already set and puts its text in the
     * message.
     */
    public VacationResponse getVacationDetailsAll(String hubID)

    {
        boolean mstatus = false;
        String mMsg = "";
        VacationResponse response = new VacationResponse();
        try {
            String returnJson = networkCallingMethods.getVacationDetails(hubID);
            if (returnJson != null) {
                JSONObject jsonResponse = new JSONObject(returnJson);
                if (jsonResponse.has("vacation_status")) {
                    mstatus = jsonResponse.getBoolean("vacation_status");
                    response.setVacationStatus(mstatus);
                }
                if (jsonResponse.has("vacation_thermostat_mode")) {
                    String mode = jsonResponse.getString("vacation_thermostat_mode");
                    response.setThermostaMode(mode);
                }

                if (jsonResponse.has("vacation_cooling_setpoint")) {
                    int setcp = jsonResponse.getInt("vacation_cooling_setpoint");
                    response.setCoolingSetPoint(setcp);
                }

                if (jsonResponse.has("vacation_heating_setpoint")) {
                    int sethp = jsonResponse.getInt("vacation_heating_setpoint");
                    response.setHeatingSetPoint(sethp);
                }

                if (jsonResponse.has("vacation_on_time")) {
                    String ontime = jsonResponse.getString("vacation_on_time");
                    response.setOnTimeSwithch(ontime);
                }

                if (jsonResponse.has("vacation_off_time")) {
                    String offtime = jsonResponse.getString("vacation_off_time");
                    response.setOffTimeSwithch(offtime);
                }
                if (jsonResponse.has("vacation_device_list")) {
                    JSONArray devList = jsonResponse.getJSONArray("vacation_device_list");
                    response.setDeviceList(jsonArrayToDeviceArr(devList));
                }
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
            mMsg = e.getMessage();
        } finally {
            response.setStatus(mstatus);
            response.setMessage(mMsg);
        }
        return response;

    }


    /**
     * Converts the device-id array to strings. An element that throws JSONException is logged and
     * skipped, so the result can be shorter than the input.
     */
    ArrayList<String> jsonArrayToDeviceArr(JSONArray mDevLst) {
        ArrayList<String> mOutLst = new ArrayList<>();
        Controller.getInstance().getHub();
        int len = mDevLst.length();
        for (int i = 0; i < len; i++) {
            String devId;
            try {
                devId = mDevLst.getString(i);
                mOutLst.add(devId);
            } catch (JSONException e) {
                Utility.printStackTrace(e);
            }
        }
        return mOutLst;
    }

    /**
     * Builds {"vacation_on_time":onTm,"vacation_off_time":offTm,"vacation_device_list":[ids...]}
     * with devices in list order; an empty list gives an empty array. A null time leaves its key
     * out, since org.json put removes a key given null.
     */
    public String formatSwitchJson(String onTm, String offTm, ArrayList<String> mdevLst) {
        JSONObject mJobj = new JSONObject();
        JSONArray mDevAJobj = new JSONArray();
        try {
            mJobj.put("vacation_on_time", onTm);
            mJobj.put("vacation_off_time", offTm);
            for (int i = 0; i < mdevLst.size(); i++)
                mDevAJobj.put(i, mdevLst.get(i));
            mJobj.put("vacation_device_list", mDevAJobj);
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }

        String mDetails = mJobj.toString();
        return mDetails;
    }

    /**
     * Sends the mode as given, without lower-casing, and adds the setpoints it needs, compared
     * without regard to case. For example, "auto" with "76" and "68" gives both setpoints as the
     * integers 76 and 68, "heat" gives only the heating one, "cool" only the cooling one, and any
     * other mode gives no setpoint. A required temperature that is not an integer string throws
     * NumberFormatException, which is not caught.
     */
    public String formatThermstatJson(String mode, String cooltemp, String heattemp) {
        JSONObject mJobj = new JSONObject();
        try {
            mJobj.put("vacation_thermostat_mode", mode);
            if (mode.equalsIgnoreCase("auto")) {
                mJobj.put("vacation_cooling_setpoint", Integer.valueOf(cooltemp));
                mJobj.put("vacation_heating_setpoint", Integer.valueOf(heattemp));
            } else if (mode.equalsIgnoreCase("heat")) {
                mJobj.put("vacation_heating_setpoint", Integer.valueOf(heattemp));
            } else if (mode.equalsIgnoreCase("cool")) {
                mJobj.put("vacation_cooling_setpoint", Integer.valueOf(cooltemp));
            }
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }

        String mDetails = mJobj.toString();
        return mDetails;
    }

    /**
     * Boolean.valueOf yields true only for "true" in any case, so "TRUE" gives true while "yes",
     * an empty string or null give false.
     */
    public String formatVacationStatusJson(String status) {
        JSONObject mJobj = new JSONObject();
        try {
            mJobj.put("vacation_status", Boolean.valueOf(status));
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }

        String mDetails = mJobj.toString();
        return mDetails;
    }
}

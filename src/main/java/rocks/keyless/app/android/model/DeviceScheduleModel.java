/*
 * Connects the app's schedule screens to the device schedule endpoints. It builds JSON request
 * bodies from a Schedule, sends them through the inherited networkCallingMethods, and turns the
 * replies into DeviceScheduleResponse objects. Adding and updating both serialize the schedule
 * with getUpdateScheduleJson, which sends times in 24-hour form. Reading details goes the other
 * way and converts times back to 12-hour form through Utility. Each public method starts from a
 * fresh response, so a null reply returns it with nothing set by the method, and JSON parse errors
 * are logged and copied into the error message instead of being thrown.
 */
package rocks.keyless.app.android.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.DeviceScheduleResponse;
import rocks.keyless.app.android.mqtt.iot.Schedule;

/**
 * Every method dereferences networkCallingMethods from BaseModel, so that field must be set before
 * any call.
 */
public class DeviceScheduleModel extends BaseModel {

    /**
     * Function is used to AddNewDevice Schedule
     */
    public DeviceScheduleResponse AddNewDeviceSchedule(String devId, Schedule schedule) {
        String returnJson;
        DeviceScheduleResponse response = new DeviceScheduleResponse();
        try {
            // The body is built before the network call. getUpdateScheduleJson catches its own
            // JSON errors, so a bad entry yields a partial body rather than an exception here.
            String parameter = getUpdateScheduleJson(schedule);
            returnJson = networkCallingMethods.newDeviceSchedules(devId, parameter);
            if (returnJson != null) {
                JSONObject jsonObject = new JSONObject(returnJson);
                // getBoolean and getString throw JSONException when success or message is missing.
                // That jumps to the catch before any setter runs, so neither message nor status is
                // set.
                boolean success = jsonObject.getBoolean("success");
                String myMessage = jsonObject.getString("message");
                String scheduleId = null;
                // The new schedule id is read only on success, so a failed add leaves scheduleId
                // null on the response.
                if (success && jsonObject.has("id")) {
                    scheduleId = jsonObject.getString("id");
                }
                response.setMessage(myMessage);
                response.setStatus(success);
                response.setScheduleId(scheduleId);
            }
        } catch (JSONException e) {
            Utility.printStackTrace(e);
            response.setErrorMessage(e.getMessage());
        }
        return response;
    }

    /**
     * Function is used to get Single device Schedule details
     */
    public DeviceScheduleResponse getDeviceScheduleDetails(String devId, String scheduleId) {
        DeviceScheduleResponse apiResponse = new DeviceScheduleResponse();
        // Both ids are checked before any network call; an empty one yields a response carrying
        // only an error message, with status never set.
        if (Utility.isEmpty(devId)) {
            apiResponse.setErrorMessage("Device ID can not be empty");
        } else if (Utility.isEmpty(scheduleId)) {
            apiResponse.setErrorMessage("Schedule ID can not be empty");
        } else {
            String returnJson = networkCallingMethods.getSchedulesDetails(devId, scheduleId);
            // The parsed response replaces the one created above; a null reply gives a fresh
            // response with nothing set.
            apiResponse = parseDeviceScheduleDetailsData(returnJson);
        }
        return apiResponse;
    }

    /**
     * Function is used to parse Single Device Schedule details data
     */
    private DeviceScheduleResponse parseDeviceScheduleDetailsData(String returnJson) {
        DeviceScheduleResponse apiResponse = new DeviceScheduleResponse();
        List<Schedule.ScheduleDetailsInfo> scheduleDetailsInfoList = new ArrayList<Schedule.ScheduleDetailsInfo>();
        if (returnJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(returnJson);
                // A missing schedule_name becomes an empty string, while active is read through
                // Utility.getParsedJsonBool.
                String scheduleName = "";
                if (jsonObject.has("schedule_name")) {
                    scheduleName = jsonObject.getString("schedule_name");
                }
                boolean active = Utility.getParsedJsonBool(jsonObject, "active");
                JSONArray scheduleDetailsInfoArr = Utility.getParsedJsonArray(jsonObject, "schedule_details_info");
                // When schedule_details_info is absent the list stays empty, yet the response is
                // still marked successful below.
                if (scheduleDetailsInfoArr != null) {
                    for (int index = 0; index < scheduleDetailsInfoArr.length(); index++) {
                        Schedule.ScheduleDetailsInfo info = new Schedule.ScheduleDetailsInfo();
                        JSONObject scheduleDetailsinfoObj = scheduleDetailsInfoArr.getJSONObject(index);
                        @SuppressWarnings("unchecked")
                        Iterator<String> objdataKeys = scheduleDetailsinfoObj.keys();
                        // Keys are handled in whatever order the JSONObject yields them. Keys
                        // other than the six cases below are ignored.
                        while (objdataKeys.hasNext()) {
                            // The per-key try means a bad value, such as a non-integer d, is
                            // logged and skipped. The remaining keys are still read and the entry
                            // is still added.
                            try {
                                String key = objdataKeys.next();
                                switch (key) {
                                    case "d":
                                        // The day index is read as an int and stored as its
                                        // decimal string, for example 3 becomes "3".
                                        info.setDayOfIndex("" + scheduleDetailsinfoObj.getInt(key));
                                        break;
                                    case "m":
                                        info.setTargetMode(scheduleDetailsinfoObj.getString(key));
                                        break;
                                    case "f":
                                        // The reply carries 24-hour times. They are converted to
                                        // 12-hour form here, and getUpdateScheduleJson converts
                                        // them back before sending.
                                        info.setFromTime(Utility.convertFrom24to12hour(scheduleDetailsinfoObj.getString(key)));
                                        break;
                                    case "t":
                                        info.setToTime(Utility.convertFrom24to12hour(scheduleDetailsinfoObj.getString(key)));
                                        break;
                                    case "h":
                                        info.setHeatTemperature(scheduleDetailsinfoObj.getString(key));
                                        break;
                                    case "c":
                                        info.setCoolTemperature(scheduleDetailsinfoObj.getString(key));
                                        break;
                                }
                            } catch (Exception e) {
                                Utility.printStackTrace(e);
                            }
                        }
                        scheduleDetailsInfoList.add(info);
                    }
                }
                // Status becomes true once the outer object and all entries parse, even if the
                // entry list is empty.
                apiResponse.setStatus(true);
                apiResponse.setScheduleName(scheduleName);
                apiResponse.setActive(active);
                apiResponse.setScheduleDetailsInfoList(scheduleDetailsInfoList);

            } catch (Exception e) {
                // A malformed reply, or an array element that is not an object, ends here. Status
                // stays unset and no name or list is attached.
                Utility.printStackTrace(e);
                apiResponse.setErrorMessage(e.getMessage());
            }
        }
        return apiResponse;
    }

    /**
     * Function is used to update Schedule Details of Device
     */
    public DeviceScheduleResponse updateScheduleDetails(String devId, Schedule schedule) {
        String returnJson;
        DeviceScheduleResponse response = new DeviceScheduleResponse();
        try {
            // This can throw only JSONException, which the catch below handles. On a parse failure
            // the stack trace is logged and the error message is set on the response.
            String parameter = getUpdateScheduleJson(schedule);
            // The schedule's own id names the schedule to update, while adding needs only the
            // device id.
            String scheduleId = schedule.getId();
            returnJson = networkCallingMethods.updateScheduleDetails(devId, scheduleId, parameter);
            if (returnJson != null) {
                JSONObject jsonObject = new JSONObject(returnJson);
                // As when adding, a missing success or message key skips both setters and sets
                // only the error message.
                boolean success = jsonObject.getBoolean("success");
                String myMessage = jsonObject.getString("message");
                response.setMessage(myMessage);
                response.setStatus(success);
            }
        } catch (JSONException e) {
            Utility.printStackTrace(e);
            response.setErrorMessage(e.getMessage());
        }
        return response;
    }

    /**
     * Function is used to update Device Schedule active status
     */
    public DeviceScheduleResponse updateScheduleStatus(String devId, String scheduleId, boolean scheduleStatus) {
        String returnJson;
        DeviceScheduleResponse response = new DeviceScheduleResponse();
        String parameter;
        // The active flag is sent as the string "on" or "off", not as a JSON boolean.
        if (scheduleStatus) {
            parameter = "{\"active\":\"on\"}";
        } else {
            parameter = "{\"active\":\"off\"}";
        }
        // A null reply skips parsing and returns the empty response.
        returnJson = networkCallingMethods.updateScheduleStatus(devId, parameter);
        if (returnJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(returnJson);
                boolean success = jsonObject.getBoolean("success");
                String myMessage = jsonObject.getString("message");
                response.setMessage(myMessage);
                response.setStatus(success);
            } catch (JSONException e) {
                Utility.printStackTrace(e);
                response.setErrorMessage(e.getMessage());
            }
        }
        return response;
    }

    /**
     * Function is used to get Update Schedule json
     */
    private String getUpdateScheduleJson(Schedule scdl) {
        String returnValue;
        JSONObject schedule = new JSONObject();
        List<Schedule.ScheduleDetailsInfo> lists = scdl.getInfoList();
        JSONArray infoJsonArray = new JSONArray();
        // Each info entry becomes one object with keys m and d, f and t, and optional v, h and c.
        for (int index = 0; index < lists.size(); index++) {
            Schedule.ScheduleDetailsInfo map = lists.get(index);
            JSONObject infoMap = new JSONObject();
            try {
                infoMap.put("m", map.getTargetMode());
                infoMap.put("d", map.getDayOfIndex());
                // An empty from or to time is replaced by Utility's default before conversion, so
                // each entry carries f and t unless an exception interrupts it.
                if (!Utility.isEmpty(map.getFromTime())) {
                    infoMap.put("f", Utility.convertTo24Hour(map.getFromTime()));
                } else {
                    infoMap.put("f", Utility.convertTo24Hour(Utility.getDefaultTime()));
                }
                if (!Utility.isEmpty(map.getToTime())) {
                    infoMap.put("t", Utility.convertTo24Hour(map.getToTime()));
                } else {
                    infoMap.put("t", Utility.convertTo24Hour(Utility.getDefaultToTime()));
                }
                // The v, h and c keys are written only when their value is non-empty, so unset
                // temperatures are left out of the body.
                if (!Utility.isEmpty(map.getTargetTemprature())) {
                    infoMap.put("v", map.getTargetTemprature());
                }
                if (!Utility.isEmpty(map.getHeatTemperature())) {
                    infoMap.put("h", map.getHeatTemperature());
                }
                if (!Utility.isEmpty(map.getCoolTemperature())) {
                    infoMap.put("c", map.getCoolTemperature());
                }
            } catch (Exception e) {
                // A failure stops filling this entry, but the partly filled object is still
                // appended below.
                Utility.printStackTrace(e);
            }
            infoJsonArray.put(infoMap);
        }
        try {
            // The name and the entry array are added last, so the array holds every entry
            // processed above.
            schedule.put("schedule_name", scdl.getName());
            schedule.put("schedule_details_info", infoJsonArray);
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        returnValue = schedule.toString();
        return returnValue;
    }

}

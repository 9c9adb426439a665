/*
 * Talks to the lock-code endpoints through networkCallingMethods and turns their JSON replies into
 * Schedule objects, response objects and status updates on Lock devices. fetchLockCodeStatus walks
 * a two-level map of lock code to device to status and pushes each status onto the matching Lock
 * in the given Hub. getLockSchedules and getSchedule read the list of codes and the details of one
 * code. createSchedule picks one of four private builders by validity type to make the request
 * body for a create or update call. Parsing errors are mostly caught inside each method, so
 * callers get a partly filled or empty result instead of an exception.
 */
package rocks.keyless.app.android.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.model.response.LockScheduleResponse;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Lock;
import rocks.keyless.app.android.mqtt.iot.Schedule;

public class LockCodeModel extends BaseModel {
    /**
     * Expects a reply shaped as {lockCodeId: {deviceId: status}}; for example {"c1":{"d1":"s"}}
     * ends with setScheduleStatus("c1", "s") on device d1 when that device is a Lock. A null reply
     * does nothing. A parse error stops the loop at the failing key, and locks updated for earlier
     * keys keep their new status.
     */
    public void fetchLockCodeStatus(Hub hub) {
        try {
            String resopnseVal = networkCallingMethods.getLockCodeStatus(hub.getId());
            if (resopnseVal != null) {
                JSONObject jsonObject = new JSONObject(resopnseVal);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String lockCodeId = keys.next();
                    JSONObject lockCodeObject = Utility.getParsedJsonObject(jsonObject, lockCodeId);
                    setLockStatus(hub, lockCodeId, lockCodeObject);
                }

            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

    }

    /**
     * Device ids the hub does not hold, or ids naming a device that is not a Lock, are skipped by
     * the instanceof test, which is also false for null, so the cast below cannot fail.
     */
    private void setLockStatus(Hub hub, String lockCodeId, JSONObject jsonObject) {
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String deviceId = keys.next();
                if (!(hub.getDevice(deviceId) instanceof Lock)) {
                    continue;
                }
                Lock lock = (Lock) hub.getDevice(deviceId);
                lock.setScheduleStatus(lockCodeId, Utility.getParsedJsonString(jsonObject, deviceId));

            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * The network reply goes straight into parseScheduleData, where a null or malformed reply is
     * caught and yields an empty list.
     */
    public List<Schedule> getLockSchedules(String hubId) {
        String resopnseVal = networkCallingMethods.getlockSchedules(hubId);
        return parseScheduleData(resopnseVal);

    }

    /**
     * Reads the lock_codes array. id and name are read with strict getters, so an entry missing
     * either one throws and ends parsing, and only the schedules added before it are returned.
     */
    private List<Schedule> parseScheduleData(String resopnseVal) {
        List<Schedule> scheduleList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(resopnseVal);
            // A reply without lock_codes gives an empty list.
            if (object.has("lock_codes")) {
                JSONArray jsonArray = object.getJSONArray("lock_codes");
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject object2 = jsonArray.getJSONObject(index);
                    String id = object2.getString("id");
                    String name = object2.getString("name");
                    String validity_type = Utility.getParsedJsonString(object2, "validity_type");
                    // status defaults to an empty string when absent, while from_time and to_time
                    // default to null.
                    String status = "";
                    if (object2.has("status")) {
                        status = object2.getString("status");
                    }
                    String from_time = null;
                    if (object2.has("from_time")) {
                        from_time = object2.getString("from_time");
                    }
                    // Entries whose validity_type comes back null are left out of the list
                    // entirely.
                    if (validity_type != null) {
                        String to_time = null;
                        if (object2.has("to_time")) {
                            to_time = object2.getString("to_time");
                        }
                        Schedule schedule = new Schedule(id, name);
                        schedule.setFromTime(from_time);
                        schedule.setToTime(to_time);
                        schedule.setValidityType(validity_type);
                        schedule.setStatus(status);
                        scheduleList.add(schedule);
                    }
                }

            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return scheduleList;
    }

    /**
     * Copies success and message from the reply. A null reply leaves the APIResponse as
     * constructed, and a JSONException on the message key leaves only the status set.
     */
    public APIResponse deleteSchedule(String hubId, String lockCodeId) {
        APIResponse response = new APIResponse();
        try {
            String resopnseVal = networkCallingMethods.deleteLockCode(hubId, lockCodeId);
            if (resopnseVal != null) {
                JSONObject object = new JSONObject(resopnseVal);
                boolean success = object.getBoolean("success");
                String message = object.getString("message");
                response.setStatus(success);
                response.setMessage(message);

            }
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        return response;

    }

    /**
     * Uses the Utility parsing helpers rather than strict getters, and stores the server's status
     * string as the response data. A null reply returns the untouched response.
     */
    public APIResponse retryLockCode(String deviceId, String lockCodeId) {
        APIResponse response = new APIResponse();
        String responseVal = networkCallingMethods.retryLockCode(deviceId, lockCodeId);
        if (responseVal != null) {
            JSONObject object = Utility.getParsedJsonObject(responseVal);
            boolean success = Utility.getParsedJsonBool(object, "success");
            String message = Utility.getParsedJsonString(object, "message");
            String status = Utility.getParsedJsonString(object, "status");
            response.setStatus(success);
            response.setMessage(message);
            response.setResponseData(status);
        }
        return response;
    }

    /**
     * Rejects an empty hub id or schedule id before any network call, checking the hub id first.
     */
    public LockScheduleResponse getSchedule(String hubId, String schldlId) {
        LockScheduleResponse response = new LockScheduleResponse();
        if (TextUtils.isEmpty(hubId)) {
            response.setErrorMessage("Please provide a device ID");
            return response;
        } else if (TextUtils.isEmpty(schldlId)) {
            response.setErrorMessage("Please provide a schedule ID");
            return response;
        }
        String responseVal = networkCallingMethods.getLockScheduleDetails(hubId, schldlId);
        if (responseVal != null) {
            List<Schedule.ScheduleDetailsInfo> infoList = new ArrayList<>();
            String name = null;
            String device_id = null;
            String security_code = null;
            String validity_type = null;
            boolean trigger_type = false;
            String frm_time = null;
            String to_time = null;
            // Top-level fields are all optional: absent strings stay null, notify_me becomes false
            // and slot stays at -1.
            int slot = -1;
            try {
                JSONObject object = new JSONObject(responseVal);
                if (object.has("name")) {
                    name = object.getString("name");
                }
                if (object.has("device_id")) {
                    device_id = object.getString("device_id");
                }
                if (object.has("security_code")) {
                    security_code = object.getString("security_code");
                }
                if (object.has("validity_type")) {
                    validity_type = object.getString("validity_type");
                }
                if (object.has("notify_me")) {
                    trigger_type = object.getBoolean("notify_me");
                }
                if (object.has("from_time")) {
                    frm_time = object.getString("from_time");
                    frm_time = Utility.getProperTime(frm_time, 0);
                }
                if (object.has("to_time")) {
                    to_time = object.getString("to_time");
                    to_time = Utility.getProperTime(to_time, 0);
                }
                if (object.has("slot")) {
                    slot = object.getInt("slot");
                }

                // Each schedule_details_info entry needs f and t, while d and wd are optional and
                // default to an empty day index and an empty weekday list. The 24-hour f and t
                // values are turned into 12-hour form, the reverse of the conversion the request
                // builders apply before sending.
                if (object.has("schedule_details_info")) {
                    JSONArray jsonArray = object.getJSONArray("schedule_details_info");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject object2 = jsonArray.getJSONObject(index);
                        String day_of_week_index = "";
                        if (object2.has("d")) {
                            day_of_week_index = object2.getString("d");
                        }
                        String from_time = Utility.convertFrom24to12hour(object2.getString("f"));
                        String to_timee = Utility.convertFrom24to12hour(object2.getString("t"));
                        ArrayList<String> weekDays = new ArrayList<>();
                        if (object2.has("wd")) {
                            JSONArray dailyRepeatingArray = object2.getJSONArray("wd");
                            for (int i = 0; i < dailyRepeatingArray.length(); i++) {
                                String day = dailyRepeatingArray.getString(i);
                                weekDays.add(day);
                            }
                        }
                        Schedule.ScheduleDetailsInfo info = new Schedule.ScheduleDetailsInfo();
                        info.setDayOfIndex(day_of_week_index);
                        info.setFromTime(from_time);
                        info.setToTime(to_timee);
                        info.setWeekDayList(weekDays);
                        infoList.add(info);
                    }
                }
                // The status flag and field copies run only when every parse step above succeeded;
                // on an exception the response gets just the exception's message.
                response.setStatus(true);
                response.setName(name);
                response.setDeviceId(device_id);
                response.setSecurityCode(security_code);
                response.setValidityType(validity_type);
                response.setTriggerType(trigger_type);
                response.setFrmTime(frm_time);
                response.setToTime(to_time);
                response.setScheduleList(infoList);
                response.setSlot(slot);
            } catch (Exception e) {
               response.setMessage(e.getMessage());
            }
        }
        return response;
    }

    /**
     * Creates a new lock code when type is "new" and otherwise updates the one with
     * schedule.getId(). A missing hub id, schedule or type returns a blank response with no error
     * message. A missing name or security code returns a user-facing error before any request is
     * made.
     */
    public LockScheduleResponse createSchedule(String hubId, Schedule schedule, String type) {
        LockScheduleResponse response = new LockScheduleResponse();
        if (Utility.isEmpty(hubId) || schedule == null || Utility.isEmpty(type)) {
            return response;
        }
        if (Utility.isEmpty(schedule.getName())) {
            response.setErrorMessage("Please enter access code");
            return response;
        }
        if (Utility.isEmpty(schedule.getSecurityCode())) {
            response.setErrorMessage("Please enter security code");
            return response;
        }
        String responseVal = null;
        try {
            // The validity type chooses the body builder: BY_DAY_OF_WEEK sends per-day slots,
            // SPECIFIC_PERIOD sends one from/to range, DAILY_REPEATING sends time slots with
            // weekday lists, and any other value sends no timing at all.
            String validityType = schedule.getValidityType();
            if (validityType.equals(Schedule.BY_DAY_OF_WEEK)) {
                if (type.equals("new"))
                    responseVal = networkCallingMethods.createLockSchedules(hubId, getlockJson(schedule));
                else
                    responseVal = networkCallingMethods.updateLockSchedules(hubId, getlockJson(schedule), schedule.getId());

            } else if (validityType.equals(Schedule.SPECIFIC_PERIOD)) {
                if (type.equals("new"))
                    responseVal = networkCallingMethods.createLockSchedules(hubId, getJsonForSpecificPeriod(schedule));
                else
                    responseVal = networkCallingMethods.updateLockSchedules(hubId, getJsonForSpecificPeriod(schedule), schedule.getId());

            } else if (validityType.equals(Schedule.DAILY_REPEATING)) {
                if (type.equals("new"))
                    responseVal = networkCallingMethods.createLockSchedules(hubId, getJsonForDailyRepeting(schedule));
                else
                    responseVal = networkCallingMethods.updateLockSchedules(hubId, getJsonForDailyRepeting(schedule), schedule.getId());

            } else {
                if (type.equals("new"))
                    responseVal = networkCallingMethods.createLockSchedules(hubId, getlockJsonNeverExpire(schedule));
                else
                    responseVal = networkCallingMethods.updateLockSchedules(hubId, getlockJsonNeverExpire(schedule), schedule.getId());
            }
        } catch (Exception e) {
            // Any failure here, including a null validity type, leaves responseVal null, and the
            // branch below then reports that no data came from the server.
            Utility.printStackTrace(e);
        }
        if (responseVal != null) {
            try {
                JSONObject object = new JSONObject(responseVal);
                boolean success = object.getBoolean("success");
                String id = null;
                // id is optional in the reply, but success and message are required; if either is
                // missing, the whole reply becomes an error message.
                if (object.has("id"))
                    id = object.getString("id");
                String message = object.getString("message");
                response.setStatus(success);
                response.setMessage(message);
                response.setId(id);
            } catch (JSONException e) {
                response.setErrorMessage(e.getMessage());
            }
        } else {
            response.setErrorMessage("Can't get data from server");
        }
        return response;

    }

    /**
     * Builds the BY_DAY_OF_WEEK body, where each info entry becomes {f, d, t} with its times
     * converted to 24-hour form. An entry that fails is logged and skipped, so the array can hold
     * fewer slots than the schedule has.
     */
    private static String getlockJson(Schedule schedule) {
        JSONArray jsonArray = new JSONArray();
        JSONObject data = new JSONObject();
        List<Schedule.ScheduleDetailsInfo> infoList = schedule.getInfoList();
        LogCat.d("listsDev", "" + infoList);
        for (Schedule.ScheduleDetailsInfo info : infoList) {
            try {
                JSONObject object = new JSONObject();
                object.put("f", Utility.convertTo24Hour(info.getFromTime()));
                object.put("d", info.getDayOfIndex());
                object.put("t", Utility.convertTo24Hour(info.getToTime()));
                jsonArray.put(object);
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }

        }
        try {
            data.put("name", schedule.getName());
            data.put("security_code", schedule.getSecurityCode());
            data.put("notify_me", schedule.getTriggerType());
            data.put("validity_type", schedule.getValidityType());
            data.put("schedule_details_info", jsonArray);
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        String returnValue = data.toString();
        return returnValue;
    }

    /**
     * Body for schedules without time limits, holding only name, security code, notify flag and
     * validity type.
     */
    private static String getlockJsonNeverExpire(Schedule schedule) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", schedule.getName());
            data.put("security_code", schedule.getSecurityCode());
            data.put("notify_me", schedule.getTriggerType());
            data.put("validity_type", schedule.getValidityType());
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        String returnValue = data.toString();
        return returnValue;
    }

    /**
     * Sends from_time and to_time as stored on the schedule, without the 24-hour conversion used
     * by the slot-based bodies.
     */
    private static String getJsonForSpecificPeriod(Schedule schedule) {
        JSONObject data = new JSONObject();
        try {
            data.put("to_time", schedule.getToTime());
            data.put("from_time", schedule.getFromTime());
            data.put("security_code", schedule.getSecurityCode());
            data.put("name", schedule.getName());
            data.put("notify_me", schedule.getTriggerType());
            data.put("validity_type", schedule.getValidityType());
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        String returnJson = data.toString();
        return returnJson;
    }

    /**
     * Like getlockJson, except each slot carries a wd array of weekday strings instead of a d
     * index. A slot whose weekday list is null throws and is skipped.
     */
    private static String getJsonForDailyRepeting(Schedule schedule) {
        JSONObject data = new JSONObject();
        JSONArray infoArray = new JSONArray();
        List<Schedule.ScheduleDetailsInfo> infoList = schedule.getInfoList();
        for (Schedule.ScheduleDetailsInfo info : infoList) {
            try {
                JSONObject object = new JSONObject();
                object.put("f", Utility.convertTo24Hour(info.getFromTime()));
                object.put("t", Utility.convertTo24Hour(info.getToTime()));
                JSONArray weekArray = new JSONArray();
                ArrayList<String> days = info.getWeekDayList();
                for (String str : days)
                    weekArray.put(str);
                object.put("wd", weekArray);
                infoArray.put(object);
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
        try {
            data.put("security_code", schedule.getSecurityCode());
            data.put("name", schedule.getName());
            data.put("notify_me", schedule.getTriggerType());
            data.put("validity_type", schedule.getValidityType());
            data.put("schedule_details_info", infoArray);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        String returnJson = data.toString();
        return returnJson;
    }
}

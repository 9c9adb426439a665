/*
 * Lock device whose state comes from messages that parseResponseMessage splits into settings and
 * status parts. The settings part may carry lock codes. The id in the first code is matched
 * against the hub's lock schedules, and a match is invalidated and announced with a
 * "LockScheduleChanged" Intent. A status part sets the lock mode, battery and Z-Wave signal, may
 * announce a "LockCodeSetRetry" Intent, and ends with a plain UI refresh. A per-schedule status
 * map is kept for callers through setScheduleStatus and getScheduleStatus.
 */
package rocks.keyless.app.android.mqtt.iot;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

public class Lock extends Device
{
    /**
     * Maps a schedule id to a status string. It is filled only through setScheduleStatus, not from
     * the messages parsed here.
     */
    private Map<String, String> scheduleStatusList = null;
    
    public Lock(String id, String name)
    {
        super(id, name, DeviceType.LOCK);
        this.scheduleStatusList = new HashMap<>();
        setDeviceGroup(DeviceGroup.LOCK);
    }

    public boolean isLocked()
    {
        // Accepts "locked" or "lock" in any letter case. Any other mode, including null, makes
        // both isLocked and isUnlocked false.
        return "locked".equalsIgnoreCase(target_mode) || "lock".equalsIgnoreCase(target_mode);
    }

    public boolean isUnlocked()
    {
        return "unlocked".equalsIgnoreCase(target_mode) || "unlock".equalsIgnoreCase(target_mode);
    }

    public void setScheduleStatus(final String scheduleId, final String status)
    {
        scheduleStatusList.put(scheduleId, status);
    }

    public String getScheduleStatus(final String hash)
    {
        // A null key returns null without looking anything up.
        return hash == null ? null : (String) scheduleStatusList.get(hash);
    }

    @Override
    public void onMessageReceived(String message) {
        LogCat.i("LockDevice", "New Message(id=" + this.id + ")\n" + message);
        try {
            parseMessage(message);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public void parseMessage(final String msg)
    {
        parseResponseMessage(msg);
        boolean bScheduleUpdaed = false;
        if (settingsObj != null && settingsObj.has("lock_codes")) {
            JSONArray lockArray = Utility.getParsedJsonArray(settingsObj, "lock_codes");
            if (lockArray.length() > 0) {
                try {
                    // the schedule id is the first '|'-separated field of the first lock code
                    final String schedule = lockArray.getString(0);
                    // Only the first lock code is read. Example: "s1|x" gives "s1", and a code
                    // with no '|' yields the whole string.
                    final String scheduleId = schedule.split("\\|")[0];
                    // Any exception in this block is caught and logged, so the status part below
                    // is still processed.
                    List<Schedule> schedules = getHub().getLockScheduleList();
                    for (Schedule sc: schedules) {
                        // The match ignores case and stops at the first schedule with that id.
                        if (scheduleId.equalsIgnoreCase(sc.getId())) {
                            sc.setInvalidate(true);
                            bScheduleUpdaed = true;
                            break;
                        }
                    }
                    if (bScheduleUpdaed) {
                        final Intent intent = new Intent("LockScheduleChanged");
                        intent.putExtra("schedule_id", scheduleId);
                        setLastActivity(getMetadataTimestamp());
                        notifyUI(intent);
                    }
                } catch (Exception e) {
                    Utility.printStackTrace(e);
                }
            }
        }
        if (statusObj != null) {
            if (statusObj.has("codes")) {
                final Intent intent = new Intent("LockCodeSetRetry");
                // The extra named schedule_id carries the whole status JSON text here, not an id.
                intent.putExtra("schedule_id", statusObj.toString());
                setLastActivity(getMetadataTimestamp());
                notifyUI(intent);
            }
            String battery = Utility.getParsedJsonString(statusObj, "battery");
            JSONObject modeObj = Utility.getParsedJsonObject(statusObj, "mode");
            String type = Utility.getParsedJsonString(modeObj, "type");
            int zWaveSignal = Utility.getParsedJsonInt(statusObj, "zwave_signal");
            // Only a non-null type replaces the target mode; the battery must be non-empty and the
            // signal must not be -1 to be applied.
            if (type != null) {
                setTargetMode(type);
            }
            if (!Utility.isEmpty(battery)) {
                setBattery(battery);
            }
            if (zWaveSignal != -1) {
                setZwaveSignal(zWaveSignal);
            }
            // This runs for every status part, so a status with "codes" notifies the UI twice:
            // once with the retry Intent and once with null.
            setLastActivity(getMetadataTimestamp());
            notifyUI(null);
        }
    }
}

/*
 * Carries the data behind a graph screen, on top of the status and message from APIResponse. A
 * lock graph is told apart from a graph of temperature and setpoint values only through the type
 * string, which isTypeLock reads. The LockData, activity and two GraphData lists are filled
 * independently by their setters, and each stays null until its setter is called.
 */
package rocks.keyless.app.android.model.response;

import java.util.List;

import rocks.keyless.app.android.mqtt.iot.DeviceActivity;
import rocks.keyless.app.android.view.graph.GraphData;
import rocks.keyless.app.android.view.graph.LockData;

public class GraphResponse extends APIResponse {

    private List<DeviceActivity> activityList;
    private List<LockData> lockDataList;

    private List<GraphData> tempList;
    private List<GraphData> setpointList;
    /**
     * Only read through isTypeLock; there is no getter for it.
     */
    private String type;

    public List<DeviceActivity> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<DeviceActivity> activityList) {
        this.activityList = activityList;
    }

    public List<LockData> getLockDataList() {
        return lockDataList;
    }

    public void setLockDataList(List<LockData> lockDataList) {
        this.lockDataList = lockDataList;
    }

    public List<GraphData> getSetpointList() {
        return setpointList;
    }

    public void setSetpointList(List<GraphData> setpointList) {
        this.setpointList = setpointList;
    }

    public List<GraphData> getTempList() {
        return tempList;
    }

    public void setTempList(List<GraphData> tempList) {
        this.tempList = tempList;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The comparison ignores case, so "Lock" and "LOCK" also count; a null or unset type yields
     * false.
     */
    public boolean isTypeLock() {
        return type != null && type.equalsIgnoreCase("lock");
    }


}

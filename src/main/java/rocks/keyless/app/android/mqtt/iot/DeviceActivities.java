/*
 * Collects device activity entries across pages. next_page holds the paging cursor and per_page
 * the page size, both as strings that default to "" and "30". addActivity appends a page, and
 * removeAllActivities empties the list and resets both paging values to those defaults.
 */
package rocks.keyless.app.android.mqtt.iot;

import java.util.ArrayList;
import java.util.List;

public class DeviceActivities {
    List<DeviceActivity> deviceActivityList = new ArrayList<>();
    String next_page = "";
    String per_page = "30";

    public void setPerPage(String per_page) {
        this.per_page = per_page;
    }

    public String getNextPage() {
        return next_page;
    }

    public void setNextPage(String next_page) {
        this.next_page = next_page;
    }

    /**
     * Returns the live list, so callers' changes affect this object.
     */
    public List<DeviceActivity> getActivityList() {
        return deviceActivityList;
    }

    public void removeAllActivities(){
        next_page = "";
        per_page = "30";
        this.deviceActivityList.clear();
    }

    public int getActivityCount() {
        return this.deviceActivityList.size();
    }

    public void addActivity(List<DeviceActivity> activityList) {
        this.deviceActivityList.addAll(activityList);
    }
}

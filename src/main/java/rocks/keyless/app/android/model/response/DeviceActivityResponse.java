package rocks.keyless.app.android.model.response;

import java.util.ArrayList;
import java.util.List;

import rocks.keyless.app.android.mqtt.iot.DeviceActivity;

/**
 * DeviceActivityResponse is a data model class that contains device activity details received from
 * API server
 */

public class DeviceActivityResponse extends APIResponse {

    /**
     * Represents number of activity shown per page on API response
     */
    String perPage = "";

    /**
     * Represents the next page to be hit for API response
     */
    String nextPage = "";

    /**
     * Represents List of device activity
     */
    List<DeviceActivity> deviceActivityList = new ArrayList<>();

    /**
     * Gets the number of activity number per page on API response
     *
     * @return is the number of activity per page
     */
    public String getPerPage() {
        return perPage;
    }

    /**
     * Sets the number of activity shown per page on API response
     *
     * @param perPage is the activity that is shown per page
     */
    public void setPerPage(String perPage) {
        // Stored as given with no null check, unlike setNextPage. The page size stays a string.
        this.perPage = perPage;
    }

    /**
     * Gets the next page for API response
     *
     * @return is the next page to be hit
     */
    public String getNextPage() {
        return nextPage;
    }

    /**
     * Sets the next page to be hit for API response
     *
     * @param nextPage is the next page to be hit for API response
     */
    public void setNextPage(String nextPage) {
        // A null argument becomes "", so values set here never make getNextPage return null.
        // Callers can test for an empty string instead.
        if (nextPage == null) {
            this.nextPage = "";
        } else {
            this.nextPage = nextPage;
        }
    }

    /**
     * Gets the Device Activity list for API response
     *
     * @return is the Device activity list on API response
     */
    public List<DeviceActivity> getDeviceActivityList() {
        return deviceActivityList;
    }

    /**
     * Sets Device activity list on API response
     *
     * @param deviceActivityList is the Device activity list on API response
     */
    public void setDeviceActivityList(List<DeviceActivity> deviceActivityList) {
        // The list is stored as given. A null argument makes getDeviceActivityList return null,
        // although the field starts as an empty list.
        this.deviceActivityList = deviceActivityList;
    }
}

package rocks.keyless.app.android.model.response;

/**
 * Represents API Response for group controller details
 */
public class GroupControllerResponse extends APIResponse {
    /**
     * Represents group name
     */
    private String groupName;
    /**
     * Represents group devices
     */
    private String[] groupDevices;

    /**
     * Represents available devices
     */
    private String[] availableDevices;

    /**
     * Returns group name
     *
     * @return group name
     */
    public String getGroupName() {
        // Null until setGroupName is called. The arrays below are also null until set.
        return groupName;
    }

    /**
     * Sets group name
     *
     * @param groupName group name of devices
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Represents group devices mac address
     *
     * @return string array of group devices in mac address
     */
    public String[] getGroupDevices() {
        // Returns the stored array itself. Changes the caller makes to its elements are seen by
        // this response too.
        return groupDevices;
    }

    /**
     * Represents group devices mac address
     *
     * @param groupDevices string array of group devices in mac address
     */
    public void setGroupDevices(String[] groupDevices) {
        this.groupDevices = groupDevices;
    }


    /**
     * Represents available devices mac address
     *
     * @return string array of available devices in mac address
     */
    public String[] getAvailableDevices() {
        return availableDevices;
    }

    /**
     * Represents available devices mac address
     *
     * @param availableDevices string array of available devices in mac address
     */
    public void setAvailableDevices(String[] availableDevices) {
        // The array is kept by reference, not copied, so later changes by the caller show up here.
        this.availableDevices = availableDevices;
    }
}

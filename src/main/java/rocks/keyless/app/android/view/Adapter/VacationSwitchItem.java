package rocks.keyless.app.android.view.Adapter;

import rocks.keyless.app.android.mqtt.iot.DeviceType;

/**
 * Row data for one switch on the vacation switch screen: the device's id, name and type, and
 * whether it is ticked for vacation mode.
 */
public class VacationSwitchItem {

    private String deviceID;
    private String deviceName;
    private DeviceType deviceType;
    private boolean checked;

    /**
     * Leaves id, name and type null and the item unticked.
     */
    public VacationSwitchItem() {
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

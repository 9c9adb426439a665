/*
 * Placeholder devices of type UNKNOWN that ignore all messages. Each static factory builds one
 * with a fixed id string, passes a group label as its name and sets the display index. The label
 * goes only into the name; the device group stays UNKNOWN. The security placeholder uses the name
 * "Monitoring" rather than the SECURITY label.
 */
package rocks.keyless.app.android.mqtt.iot;

public class DummyDevice extends Device {

    public DummyDevice(String id, String name){
        super(id, name, DeviceType.UNKNOWN);
    }

    @Override
    public void onMessageReceived(String message) {}

    public static DummyDevice getDummyLock(int displayIndex){
        return getDummyDevice(displayIndex, "DummyLock", DeviceGroup.LOCK.getName());
    }

    public static DummyDevice getDummySecurity(int displayIndex){
        return getDummyDevice(displayIndex, "DummySecurity", "Monitoring");
    }

    public static DummyDevice getDummySwitch(int displayIndex){
        return getDummyDevice(displayIndex, "DummySwitch", DeviceGroup.SWITCH.getName());
    }

    public static DummyDevice getDummyThermostat(int displayIndex){
        return getDummyDevice(displayIndex, "DummyThermostat", DeviceGroup.THERMOSTAT.getName());
    }


    public static DummyDevice getDummyLightBulb(int displayIndex){
        return getDummyDevice(displayIndex, "DummyLightBulb", DeviceGroup.LIGHT_BULB.getName());
    }

    public static DummyDevice getDummyGarageDoor(int displayIndex){
        return getDummyDevice(displayIndex, "DummyGrageDoor", DeviceGroup.GARAGE_DOOR.getName());
    }

    public static DummyDevice getDummyGroupController(int displayIndex){
        return getDummyDevice(displayIndex, "DummyGroupController", DeviceGroup.GROUP_CONTROLLER.getName());
    }

    public static DummyDevice getDummyFireController(int displayIndex){
        return getDummyDevice(displayIndex, "DummyFireController", DeviceGroup.FIRE_PROTECTION.getName());
    }

    public static DummyDevice getDummyFloodController(int displayIndex){
        return getDummyDevice(displayIndex, "DummyFloodController", DeviceGroup.FLOOD_PROTECTION.getName());
    }

    public static DummyDevice getDummyPoolController(int displayIndex){
        return getDummyDevice(displayIndex, "DummyPoolController", DeviceGroup.POOL_CONTROLLER.getName());
    }


    /**
     * The id and name are passed through in this order; display index is the only other field set.
     */
    private static DummyDevice getDummyDevice(int displayIndex, String id, String name){
        DummyDevice device = new DummyDevice(id, name);
        device.setDisplayIndex(displayIndex);
        return device;
    }
}

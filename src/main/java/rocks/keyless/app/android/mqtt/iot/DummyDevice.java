package rocks.keyless.app.android.mqtt.iot;

/**
 * Placeholder device of type UNKNOWN that ignores all messages.
 */
public class DummyDevice extends Device {

    public DummyDevice(String id, String name){
        super(id, name, DeviceType.UNKNOWN);
    }

    @Override
    public void onMessageReceived(String message) {}

    public static Device getDummyLock(int displayIndex){
        return getDummyDevice(displayIndex, "DummyLock", DeviceGroup.LOCK.getName());
    }

    /**
     * Its name is "Monitoring", not a DeviceGroup label.
     */
    public static Device getDummySecurity(int displayIndex){
        return getDummyDevice(displayIndex, "DummySecurity", "Monitoring");
    }

    public static Device getDummySwitch(int displayIndex){
        return getDummyDevice(displayIndex, "DummySwitch", DeviceGroup.SWITCH.getName());
    }

    public static Device getDummyThermostat(int displayIndex){
        return getDummyDevice(displayIndex, "DummyThermostat", DeviceGroup.THERMOSTAT.getName());
    }


    public static Device getDummyLightBulb(int displayIndex){
        return getDummyDevice(displayIndex, "DummyLightBulb", DeviceGroup.LIGHT_BULB.getName());
    }

    public static Device getDummyGarageDoor(int displayIndex){
        return getDummyDevice(displayIndex, "DummyGrageDoor", DeviceGroup.GARAGE_DOOR.getName());
    }

    public static Device getDummyGroupController(int displayIndex){
        return getDummyDevice(displayIndex, "DummyGroupController", DeviceGroup.GROUP_CONTROLLER.getName());
    }

    public static Device getDummyFireController(int displayIndex){
        return getDummyDevice(displayIndex, "DummyFireController", DeviceGroup.FIRE_PROTECTION.getName());
    }

    public static Device getDummyFloodController(int displayIndex){
        return getDummyDevice(displayIndex, "DummyFloodController", DeviceGroup.FLOOD_PROTECTION.getName());
    }

    public static Device getDummyPoolController(int displayIndex){
        return getDummyDevice(displayIndex, "DummyPoolController", DeviceGroup.POOL_CONTROLLER.getName());
    }


    /**
     * The fixed string becomes the id and the label becomes the name. Every dummy of one kind
     * shares an id, and only displayIndex tells them apart.
     */
    private static Device getDummyDevice(int displayIndex, String id, String name){
        Device device = new DummyDevice(id, name);
        device.setDisplayIndex(displayIndex);
        return device;
    }
}

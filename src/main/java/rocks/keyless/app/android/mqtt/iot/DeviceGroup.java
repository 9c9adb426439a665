/*
 * Display categories with readable labels. Several device types share one group: for example,
 * ContactSensor uses SECURITY and DimmableSwitch uses SWITCH. UNKNOWN is the default that the
 * Device constructor sets.
 */
package rocks.keyless.app.android.mqtt.iot;

public enum DeviceGroup {
    LOCK("Lock"),
    SECURITY("Security"),
    THERMOSTAT("Thermostat"),
    POOL_CONTROLLER("Pool Controller"),
    GARAGE_DOOR("Garage Door"),
    SWITCH("Switch"),
    LIGHT_BULB("Light Bulb"),
    REPEATER("Repeater"),
    GROUP_CONTROLLER("Group Controller"),
    FIRE_PROTECTION("Fire and CO Protection"),
    FLOOD_PROTECTION("Flood Protection"),
    UNKNOWN("Unknown");

    private String name;

    DeviceGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}

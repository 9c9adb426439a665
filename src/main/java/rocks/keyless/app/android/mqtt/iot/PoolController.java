/*
 * Thermostat variant that differs only in its device type and its POOL_CONTROLLER device group.
 */
package rocks.keyless.app.android.mqtt.iot;

public class PoolController extends Thermostat {
	
	public PoolController(final String id, final String name) {
    	super(id, name, DeviceType.POOL_CONTROLLER);
    	setDeviceGroup(DeviceGroup.POOL_CONTROLLER);
    }
}

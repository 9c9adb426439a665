/*
 * Device with the REPEATER type and group; it ignores every incoming message, so messages never
 * change its state.
 */
package rocks.keyless.app.android.mqtt.iot;

public class Repeater extends Device {
	
	public Repeater(final String id, final String name) {
    	super(id, name, DeviceType.REPEATER);
    	setDeviceGroup(DeviceGroup.REPEATER);
    }
	
	@Override
	public void onMessageReceived(final String message)
	{
	}
}

/*
 * Holds a bounded set of devices keyed by device id, plus a name, a capacity, a device count and a
 * link back to the GroupController that owns it. addDevice and removeAllDevice keep
 * currentDeviceCount equal to the map size. setCurrentDeviceCount and updateInfo can overwrite the
 * count with a value from elsewhere, so getDeviceCount reports whichever was written last.
 * updateInfo copies the name, capacity and count from another Group but keeps this group's id,
 * controller and device map.
 */
package rocks.keyless.app.android.mqtt.iot;

import java.util.HashMap;
import java.util.Map;

public class Group
{
    private String id = "";
    private String name = "";
    private int maxDeviceCount = 0;
    private int currentDeviceCount = 0;
    /**
     * Set by GroupController.addGroup when this group is registered there; null until then.
     */
    private GroupController controller;
    /**
     * Keyed by Device.getId(), so adding a second device with the same id replaces the first and
     * does not raise the count.
     */
    private Map<String,Device> deviceList = null;
    
    public Group(final String id)
    {
        // The name is empty and the capacity is zero, so addDevice accepts nothing until
        // setMaxDeviceCount or updateInfo raises the limit.
        this(id, "", 0, 0);
    }
    
    public Group(final String id, final String name, final int maxDeviceCount, final int currentDeviceCount)
    {
        this.id = id;
        this.name = name;
        this.maxDeviceCount = maxDeviceCount;
        this.currentDeviceCount = currentDeviceCount;
        this.deviceList = new HashMap<String, Device>();
    }
    
    
    public GroupController getController() {
        return controller;
    }
    public void setController(GroupController controller) {
        this.controller = controller;
    }
    public int getCurrentDeviceCount() {
        return currentDeviceCount;
    }
    public void setCurrentDeviceCount(int currentDeviceCount) {
        this.currentDeviceCount = currentDeviceCount;
    }
    
    public void updateInfo(Group group)
    {
        if (group != null) {
            this.setName(group.getName());
            this.setMaxDeviceCount(group.getMaxDeviceCount());
            this.setCurrentDeviceCount(group.getCurrentDeviceCount());
        }
    }
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMaxDeviceCount() {
        return maxDeviceCount;
    }

    public void setMaxDeviceCount(int maxDeviceCount) {
        this.maxDeviceCount = maxDeviceCount;
    }
    
    public void addDevice(final Device device)
    {
        // Null devices and devices beyond maxDeviceCount are dropped without any signal; callers
        // can show getAdditionErrorString instead. Example: with a max of 2 and two devices held,
        // 2 < 2 fails and a third device is ignored, even one whose id is already present.
        if (deviceList.size() < maxDeviceCount && device != null) {
            deviceList.put(device.getId(), device);
            this.setCurrentDeviceCount(deviceList.size());
        }
    }
    
    public String getAdditionErrorString()
    {
        String message = "";
        // Singular wording is chosen for any limit of 1 or less, so a limit of 0 gives "Max 0
        // device is allowed" and a limit of 3 gives "Max 3 devices are allowed".
        if (maxDeviceCount > 1) {
            message = "Max " + maxDeviceCount + " devices are allowed";
        } else {
            message = "Max " + maxDeviceCount + " device is allowed";
        }
        return message;
    }
    
    public void removeAllDevice()
    {
        deviceList.clear();
        this.setCurrentDeviceCount(deviceList.size());
    }
    
    public boolean hasDevice(final Device device)
    {
        // device must be non-null. The lookup is by id only, so a different Device object with the
        // same id counts as present.
        return hasDevice(device.getId());
    }

    public boolean hasDevice(final String id)
    {
        boolean ret = false;
        if (deviceList.containsKey(id)) {
            ret = true;
        }
        return ret;
    }

    public int getDeviceCount()
    {
        return getCurrentDeviceCount();
    }
}

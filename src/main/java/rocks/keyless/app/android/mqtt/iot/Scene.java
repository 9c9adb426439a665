/*
 * Named collection of devices with an icon; it tracks both current members and members taken out,
 * so a removed device can be restored with its state. Removal moves a device from deviceList to
 * removedDeviceList, and addDevice moves it back, keeping the stored object rather than the one
 * passed in. Two static maps, built once when the class loads, link icon names to blue and white
 * drawable resources. setIcon(int) and the get*Drawable methods translate between names and
 * resources through these maps. The copy constructor shares the same Device and Hub objects but
 * has its own maps.
 */
package rocks.keyless.app.android.mqtt.iot;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.LogCat;

public class Scene
{
    String id;
    String name;
    String icon;
    Hub hub;
    /**
     * Both maps are LinkedHashMaps keyed by device id, so device order follows insertion. An id is
     * in at most one of the two maps while changes go through addDevice and removeDevice.
     */
    Map<String, Device> deviceList;
    Map<String, Device> removedDeviceList;

    static Map<String, Integer> blueIconList;
    static Map<String, Integer> whiteIconList;
    
    static {
        blueIconList = generateBlueIconList();
        whiteIconList = generateWhiteIconList();
    }

    public Scene(final String id, final String name)
    {
        this.id = id;
        this.name = name;
        // Default icon name; it must be a key of both icon maps for the get*Drawable methods to
        // return a resource.
        icon = "theater";
        deviceList = new LinkedHashMap<String, Device>();
        removedDeviceList = new LinkedHashMap<String, Device>();
        hub = null;
    }

    public Scene(final Scene newScene)
    {
        this(newScene.getId(), newScene.getName());
        this.setIcon(newScene.getIcon());
        // The maps are copied, so adding or removing devices on the copy leaves newScene's
        // membership unchanged; the Device objects are the same instances.
        deviceList.putAll(newScene.getDeviceList());
        removedDeviceList.putAll(newScene.getRemovedDeviceMap());
        this.hub = newScene.getHub();
    }

    private static Map<String, Integer> generateBlueIconList() {
        // Insertion order here is the order that getBlueIconList returns. Both generators use the
        // same eighteen keys, so any name valid for one map is valid for the other.
        Map<String, Integer> iconList = new LinkedHashMap<String, Integer>();
        iconList.put("comming_home", R.drawable.comming_home);
        iconList.put("conference", R.drawable.conference);
        iconList.put("energy_saving", R.drawable.energy_saving);
        iconList.put("leaving_home", R.drawable.leaving_home);
        iconList.put("lock", R.drawable.lock_scene);
        iconList.put("music", R.drawable.music);
        iconList.put("night", R.drawable.night);
        iconList.put("night2", R.drawable.night2);
        iconList.put("rain", R.drawable.rain);
        iconList.put("snow", R.drawable.snow);
        iconList.put("study", R.drawable.study);
        iconList.put("sunrise", R.drawable.sunrise);
        iconList.put("sunset", R.drawable.sunset);
        iconList.put("surveillance", R.drawable.surveillance);
        iconList.put("theater", R.drawable.theater);
        iconList.put("tv", R.drawable.tv);
        iconList.put("ultra_energy", R.drawable.ultra_energy);
        iconList.put("unlock", R.drawable.unlock_scene);
        return iconList;
    }
    
    private static Map<String, Integer> generateWhiteIconList() {
        Map<String, Integer> iconList = new LinkedHashMap<String, Integer>();
        iconList.put("comming_home", R.drawable.comming_home_white);
        iconList.put("conference", R.drawable.conference_white);
        iconList.put("energy_saving", R.drawable.energy_saving_white);
        iconList.put("leaving_home", R.drawable.leaving_home_white);
        iconList.put("lock", R.drawable.lock_white);
        iconList.put("music", R.drawable.music_white);
        iconList.put("night", R.drawable.night_white);
        iconList.put("night2", R.drawable.night2_white);
        iconList.put("rain", R.drawable.rain_white);
        iconList.put("snow", R.drawable.snow_white);
        iconList.put("study", R.drawable.study_white);
        iconList.put("sunrise", R.drawable.sunrise_white);
        iconList.put("sunset", R.drawable.sunset_white);
        iconList.put("surveillance", R.drawable.surveillance_white);
        iconList.put("theater", R.drawable.theater_white);
        iconList.put("tv", R.drawable.tv_white);
        iconList.put("ultra_energy", R.drawable.ultra_energy_white);
        iconList.put("unlock", R.drawable.unlock_white);
        return iconList;
    }
    
    public static Integer[] getBlueIconList()
    {
        // Returns a new array of resource ids in insertion order; for example, index 0 is the
        // comming_home drawable.
        Integer[] integerArray = blueIconList.values().toArray(new Integer[blueIconList.size()]);
        return integerArray;
    }

    public int getWhiteDrawable()
    {
        // icon must be a key of whiteIconList; -1 is returned only for a null icon.
        return icon != null ? whiteIconList.get(icon) : -1;
    }

    public int getBlueDrawable()
    {
        return icon != null ? blueIconList.get(icon) : -1;
    }

    public Hub getHub()
    {
        return hub;
    }

    public void setHub(Hub hub)
    {
        this.hub = hub;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(final String icon)
    {
        this.icon = icon;
    }

    public void addDevice(final Device device)
    {
        // Restoring takes the stored object from removedDeviceList, so any state set on it while
        // removed survives, and the argument supplies only its id. device must be non-null.
        if (removedDeviceList.containsKey(device.getId())) {
            final Device retDevice = removedDeviceList.get(device.getId());
            deviceList.put(retDevice.getId(), retDevice);
            removedDeviceList.remove(device.getId());
        } else {
            deviceList.put(device.getId(), device);
        }
        LogCat.i("Scene", deviceList.toString());
        LogCat.i("Scene", removedDeviceList.toString());
    }

    public Map<String, Device> getDeviceList()
    {
        return deviceList;
    }

    public Device getDevice(String deviceId)
    {
        // Falls back to removed devices, so a removed member can still be looked up; returns null
        // only when the id is in neither map.
        if (hasDevice(deviceId)) {
            return deviceList.get(deviceId);
        } else {
            return removedDeviceList.get(deviceId);
        }
    }

    public void removeDevice(final String deviceId)
    {
        // Ids not in deviceList are ignored, so removing the same device twice leaves it in
        // removedDeviceList once.
        if (deviceList.containsKey(deviceId)) {
            final Device device = deviceList.get(deviceId);
            removedDeviceList.put(device.getId(), device);
            deviceList.remove(deviceId);
        }
        LogCat.i("Scene", deviceList.toString());
        LogCat.i("Scene", removedDeviceList.toString());
    }

    public boolean hasDevice(final String device) {
        return deviceList.containsKey(device);
    }

    public boolean hasDevice(final Device device)
    {
        if (device == null) {
            return false;
        } else {
            return hasDevice(device.getId());
        }
    }

    /**
     * Reverse lookup from a blue drawable resource to its name by a linear scan. A resource not in
     * blueIconList leaves icon unchanged. Example: passing R.drawable.theater sets icon to
     * "theater".
     */
    public void setIcon(int drawableRes) {
        Set<Map.Entry<String, Integer>> set = blueIconList.entrySet();
        Iterator<Map.Entry<String, Integer>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (entry.getValue().intValue() == drawableRes) {
                icon = entry.getKey(); 
                break;
            }
        }
    }

    public int getDeviceCount()
    {
        return deviceList.size();
    }

    /**
     * True when no member reports isInDefaultMode, and true for an empty scene. Removed devices
     * are not checked.
     */
    public boolean isAllDeviceModeSet()
    {
        boolean ret = true;
        for (Device device : deviceList.values()) {
            if (device.isInDefaultMode()) {
                ret = false;
                break;
            }
        }
        return ret;
    }
    
    /**
     * Private; the copy constructor uses it to reach another scene's removed map.
     */
    private Map<String, Device> getRemovedDeviceMap()
    {
        return removedDeviceList;
    }

    public boolean isInRemovedDevice(final String deviceId)
    {
        return removedDeviceList.containsKey(deviceId);
    }

    public boolean isInRemovedDevice(final Device device)
    {
        if (device == null) {
            return false;
        } else {
            return isInRemovedDevice(device.getId());
        }
    }
}

/*
 * Device subtype that owns a set of Group objects, kept in insertion order by group id. addGroup
 * links each group back to this controller and replaces any earlier group that has the same id.
 * getGroup() with no argument returns the first group added. getGroupList returns a fresh list, so
 * callers can reorder it without touching the map. Incoming messages are logged, and when a status
 * object is present its "groups" keys are walked.
 */
package rocks.keyless.app.android.mqtt.iot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

public class GroupController extends Device
{
    private Map<String,Group> groupList = null;
    
    public GroupController(String id, String name)
    {
        super(id, name, DeviceType.GROUP_CONTROLLER);
        // A LinkedHashMap keeps insertion order, which getGroup() and getGroupList rely on for a
        // stable first element and ordering.
        groupList = new LinkedHashMap<String, Group>();
        setDeviceGroup(DeviceGroup.GROUP_CONTROLLER);
    }

    public void addGroup(final Group group)
    {
        if (group != null) {
            group.setController(this);
            groupList.put(group.getId(), group);
        }
    }

    public boolean hasGroup(final Group group)
    {
        if (group == null) {
            return false;
        } else {
            return hasGroup(group.getId());
        }
    }

    public boolean hasGroup(final String groupId)
    {
        return groupList.containsKey(groupId);
    }
    
    public Group getGroup(final String id)
    {
        return groupList.get(id);
    }
    
    /**
     * Returns the earliest-inserted group still present, or null when there are none. Putting an
     * id that is already present keeps that group's original position.
     */
    public Group getGroup()
    {
        Group group = null;
        if (groupList.size() > 0) {
            Set<String> set = groupList.keySet();
            Iterator<String> iterator = set.iterator();
            String id = iterator.next();
            group = groupList.get(id);
        }
        return group;
    }
    
    public int getGroupCount()
    {
        return groupList.size();
    }
    
    public List<Group> getGroupList()
    {
        // The result is a new ArrayList, so adding to or removing from it does not change
        // groupList; the Group objects themselves are shared.
        ArrayList<Group> parsedGroupList = new ArrayList<>();
        parsedGroupList.addAll(groupList.values());
        return parsedGroupList;
    }

    @Override
    public void onMessageReceived(String message) {
        LogCat.d("GroupController", "New Message(id=" + this.id + ")\n" + message);
        // This method does not call parseResponseMessage, so statusObj holds whatever an earlier
        // parse left there.
        if (statusObj != null) {
            JSONObject groupObj = Utility.getParsedJsonObject(this.statusObj, "groups");
            Iterator<?> keys = groupObj.keys();
            while (keys.hasNext()) {
                String id = (String)keys.next();
            }
        }
    }
}

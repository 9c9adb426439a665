/*
 * Covers the screen that chooses which lights belong to one group of the group controller, opened
 * from a group row's Edit control. Tests reach it through dashboard row GROUPS and the private
 * tapInRow, then compare the rendered list and toasts with the backend's group 2 record, read
 * through outside(). One test lowers that record's max before logging in, and another builds the
 * activity with no login at all, so that the app holds no loaded home.
 */
package rocks.keyless.app.android.mainView;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import rocks.keyless.app.android.R;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GroupControllerDetailsActivityTest extends DeviceScreens {

    /**
     * Reuses the group controller's dashboard row, so both test classes open the same screen.
     */
    static final int GROUPS = GroupControllerActivityTest.GROUPS;

    /** The group's members come ticked among the home's lights; a new pick is saved and the group list counts it. */
    @Test
    public void devicesOfAGroupAreChosenAndSaved() {
        logIn("occupant@example.com", "occupant123");
        device.item("list_view", GROUPS);
        // Row 1 of the group list is "Outside", which is group 2 in the backend data.
        tapInRow(1, R.id.linearLayoutEdit);
        assertEquals(GroupControllerDetailsActivity.class, device.activity().getClass());
        String screen = screen();
        assertTrue(screen, screen.contains("textViewGroupName TextView \"Outside\""));
        // The rows list the home's lights with [x] on current members, so Outside starts with only
        // the porch light, 103.
        assertTrue(screen, screen.contains("[0] [x] | Porch") && screen.contains("[1] [ ] | Living room"));
        // Ticking row 1 adds the living room light, so the save must send both 103 and 104.
        tapInRow(1, R.id.checkBoxDeviceSelection);
        device.click("buttonSave");
        assertTrue(screen().contains("toast: Group updated successfully"));
        JsonArray members = outside().getAsJsonArray("devices");
        assertEquals(2, members.size());
        assertTrue(members.toString(), members.toString().contains("\"103\"") && members.toString().contains("\"104\""));
        device.back();
        // Going back must refresh the group list, raising Outside's count from 1/2 to 2/2.
        assertTrue(screen().contains("[1] Outside | 2/2 Devices"));
    }

    /** Check: a tick past the group's max is undone with "Max 1 device is allowed" and nothing is saved. */
    @Test
    public void tickPastTheMaxIsUndone() {
        // Set before login, so the app loads the lowered max with the group; with the porch
        // already ticked, one more tick exceeds it.
        outside().addProperty("max", 1);
        logIn("occupant@example.com", "occupant123");
        device.item("list_view", GROUPS);
        tapInRow(1, R.id.linearLayoutEdit);
        tapInRow(1, R.id.checkBoxDeviceSelection);
        String screen = screen();
        assertTrue(screen, screen.contains("toast: Max 1 device is allowed") && screen.contains("[1] [ ] | Living room"));
        device.click("buttonSave");
        // The save still sends only the porch, because the undone tick left nothing else selected.
        assertEquals("[\"103\"]", outside().getAsJsonArray("devices").toString());
    }

    /** Check: two pulls in quick succession list each device once. */
    @Test
    public void overlappingRefreshesListEachDeviceOnce() {
        logIn("occupant@example.com", "occupant123");
        device.item("list_view", GROUPS);
        tapInRow(1, R.id.linearLayoutEdit);
        GroupControllerDetailsActivity activity = (GroupControllerDetailsActivity) device.activity();
        // Two refresh calls before the device goes idle make the fetches overlap; the list must
        // still hold 2 rows, one per light, not 4.
        activity.swipeRefreshListener.onRefresh();
        activity.swipeRefreshListener.onRefresh();
        device.waitIdle();
        String screen = screen();
        assertTrue(screen, screen.contains("listViewGroupController ListView (2 rows)"));
    }

    /** Check: rebuilt with no home loaded (the app's process was restarted), a pull or a tap does nothing. */
    @Test
    public void withNoHomeLoadedPullAndTapsDoNothing() {
        // Starts the activity directly with the extras the Edit row passes (controller 114, group
        // 2), skipping login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupControllerDetailsActivity.class)
                .putExtra("group_controller_id", "114").putExtra("group_id", "2");
        GroupControllerDetailsActivity activity = Robolectric.buildActivity(GroupControllerDetailsActivity.class, intent).setup().get();
        activity.swipeRefreshListener.onRefresh();
        activity.findViewById(R.id.buttonSave).performClick();
        activity.findViewById(R.id.linearLayoutOn).performClick();
        device.waitIdle();
        // Passes only if none of the pull, the Save or the On tap reached a groups endpoint.
        assertFalse(Backend.requests().toString(), Backend.requests().toString().contains("groups"));
    }

    /** Taps a view inside a row of the screen's list. */
    private void tapInRow(int position, int id) {
        ListView list = (ListView) device.view("listViewGroupController");
        // getChildAt counts only rows on screen, so subtracting the first visible position turns a
        // list position into a child index, for example position 1 with row 0 at the top gives
        // child 1.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id).performClick();
        device.waitIdle();
    }

    private static JsonObject outside() {
        // Returns the backend's live record, so a change made here is what the app later loads,
        // and reads after a save see the stored result.
        for (com.google.gson.JsonElement group : Backend.data().getAsJsonArray("groups")) {
            if (group.getAsJsonObject().get("group_id").getAsString().equals("2")) {
                return group.getAsJsonObject();
            }
        }
        // Fails the test if the seeded data has no group 2.
        throw new AssertionError("no group 2");
    }
}

package rocks.keyless.app.android.mainView;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import rocks.keyless.app.android.R;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GroupControllerActivityTest extends DeviceScreens {

    /** Dashboard row of the seeded home's group controller. */
    static final int GROUPS = 16;

    /** The controller's groups with their counts; All Off / All On switch every member of one group. */
    @Test
    public void groupsAreListedAndSwitched() {
        logIn("occupant@example.com", "occupant123");
        device.item("list_view", GROUPS);
        assertEquals(GroupControllerActivity.class, device.activity().getClass());
        String screen = screen();
        assertTrue(screen, screen.contains("[0] Living Room | 2/4 Devices") && screen.contains("[1] Outside | 1/2 Devices"));
        tapInRow(0, R.id.linearLayoutOff);
        assertTrue(screen().contains("toast: Living Room turned off"));
        assertEquals("off", mode("104"));
        assertEquals("off", mode("105"));
        tapInRow(1, R.id.linearLayoutOn);
        assertTrue(screen().contains("toast: Outside turned on"));
        assertEquals("on", mode("103"));
        assertEquals("off", mode("104"));
    }

    /** Check: offline the list is not fetched, only the network message shows. */
    @Test
    public void offlineShowsTheNetworkMessage() {
        logIn("occupant@example.com", "occupant123");
        device.network(false);
        device.item("list_view", GROUPS);
        assertTrue(screen().contains("toast: Network not available"));
        assertFalse(Backend.requests().toString(), Backend.requests().toString().contains("/groups"));
    }

    static String mode(String id) {
        return Backend.device(id).getAsJsonObject("status").get("mode").getAsString();
    }

    /** Taps a view inside a row of the screen's list (a row's On, Off or Edit, or its check box). */
    void tapInRow(int position, int id) {
        ListView list = (ListView) device.view("listViewGroupController");
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        row.findViewById(id).performClick();
        device.waitIdle();
    }
}

package rocks.keyless.app.android.mainView;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

import rocks.keyless.app.android.R;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockSectionTest extends DeviceScreens {

    /** Lock or unlock the one lock; icon and text follow the state the lock reports. */
    @Test
    public void locksAndUnlocksTheLock() {
        openDevice(1);
        assertEquals(LockSection.class, device.activity().getClass());
        assertShows("txt_comment TextView \"Locked\"");
        assertEquals(R.drawable.lock_mdpi, icon());

        device.click("btn_unlock");
        assertTrue(Backend.requests().contains("PUT /api/devices/101 {\"commands\":{\"mode\":\"unlock\"}}"));
        until(() -> screen().contains("txt_comment TextView \"Unlocked\""));
        assertEquals(R.drawable.unlock_mdpi, icon());

        device.click("btn_lock");
        until(() -> screen().contains("txt_comment TextView \"Locked\""));
        assertEquals(R.drawable.lock_mdpi, icon());
    }

    /** A state the lock reports by itself (unlocked at the door) is shown; a refused command changes nothing. */
    @Test
    public void showsWhatTheLockReportsNotWhatWasAsked() {
        openDevice(1);
        Backend.device("101").getAsJsonObject("status").getAsJsonObject("mode").addProperty("type", "unlocked");
        Backend.publishDevice("101");
        until(() -> screen().contains("txt_comment TextView \"Unlocked\""));

        Backend.failNext(500);
        device.click("btn_lock");
        assertEquals("unlocked", Backend.device("101").getAsJsonObject("status").getAsJsonObject("mode").get("type").getAsString());
        assertShows("txt_comment TextView \"Unlocked\"");
    }

    /** The tab row (SlidingTabLayout) has one tab a page; a tap on the key tab shows the home's lock codes. */
    @Test
    public void keyTabShowsTheLockCodes() {
        openDevice(1);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) device.view("tabLayOut")).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        device.waitIdle();
        assertEquals(1, ((ViewPager) device.view("pager")).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertShows("4 Out of 10 Lock Codes Used");
    }

    private int icon() {
        return shadowOf(((ImageView) device.view("img")).getDrawable()).getCreatedFromResId();
    }

    private void assertShows(String text) {
        String screen = screen();
        assertTrue(screen, screen.contains(text));
    }
}

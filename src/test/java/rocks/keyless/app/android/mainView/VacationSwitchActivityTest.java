/*
 * Removes hub-1's vacation on and off times, then opens the switch picker from the vacation
 * screen's first card. It checks that saving is refused until both times are set. After that the
 * times and the chosen switch reach the backend, and the app returns to vacation mode.
 */
package rocks.keyless.app.android.mainView;

import com.google.gson.JsonObject;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VacationSwitchActivityTest extends JobTest {

    /**
     * The switch card opens the switch picker; saving asks for both times first
     * ("Please set ON / OFF time !", then "Please set OFF time !"), then sends them with the
     * chosen switches and the screen closes.
     */
    @Test
    public void setsVacationSwitchesAndTheirTimes() {
        JsonObject vacation = Backend.hub("hub-1").getAsJsonObject("vacation");
        vacation.remove("vacation_on_time");
        vacation.remove("vacation_off_time");
        logIn("occupant@example.com", "occupant123");
        device.menu("android:home");
        device.item("nav_drawer_id", 6);
        device.item("recyclerview", 0);
        assertEquals(VacationSwitchActivity.class, device.activity().getClass());
        String screen = screen();
        assertTrue(screen, screen.contains("[0] Porch | [x]"));

        device.click("buttonSave");
        assertTrue(screen().contains("toast: Please set ON / OFF time !"));
        device.click("textViewonTime");
        // android:button1 is the time dialog's positive button, which accepts the shown time.
        device.click("android:button1");
        device.click("buttonSave");
        screen = screen();
        assertTrue(screen, screen.contains("toast: Please set OFF time !"));
        device.click("textViewoffTime");
        device.click("android:button1");
        device.click("buttonSave");

        assertEquals(VacationModeActivity.class, device.activity().getClass());
        assertTrue(vacation.has("vacation_on_time"));
        assertTrue(vacation.has("vacation_off_time"));
        assertTrue(vacation.get("vacation_device_list").toString(), vacation.get("vacation_device_list").toString().contains("103"));
    }
}

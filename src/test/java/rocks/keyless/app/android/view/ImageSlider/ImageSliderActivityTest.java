/*
 * Walks the take-tour flow from the login screen. The slider opens on page 0 of its seven pages
 * and shows page 5's text after a swipe. On the last page, index 6, its finish button returns to
 * the login activity.
 */
package rocks.keyless.app.android.view.ImageSlider;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import rocks.keyless.app.android.mainView.LogInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImageSliderActivityTest extends JobTest {

    @Test
    public void tourShowsItsPagesAndFinishesBackToLogin() {
        device.click("btn_take_tour");
        assertEquals(ImageSliderActivity.class, device.activity().getClass());
        String first = screen();
        assertTrue(first.contains("pager ViewPager (page 0 of 7)"));
        assertTrue(first.contains("Invited user must register"));
        device.item("pager", 5);
        assertTrue(screen().contains("Check menu for options"));
        device.item("pager", 6);
        device.click("buttonFinishTour");
        assertEquals(LogInActivity.class, device.activity().getClass());
    }
}

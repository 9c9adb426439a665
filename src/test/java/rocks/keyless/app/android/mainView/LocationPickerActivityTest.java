/*
 * Tests picking the home's location on a map from the home edit screen, which opens from the
 * navigation drawer. A location reaches the backend only when the home edit screen is saved after
 * the picker returns through btnAccept. The tests then read hub-1's latitude, longitude and
 * zipcode from the backend. Map taps and drags, the device's location fix, a zipcode lookup
 * through the geocode request, and an address suggestion can each set the point the picker
 * returns.
 */
package rocks.keyless.app.android.mainView;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocationPickerActivityTest extends JobTest {

    private void openHomeEdit() {
        logIn("occupant@example.com", "occupant123");
        device.menu("android:home");
        device.item("nav_drawer_id", 3);
    }

    private double latitude() {
        return Backend.hub("hub-1").get("latitude").getAsDouble();
    }

    /** Tapping the map sets the home's location, saved with the home. */
    @Test
    public void tapOnTheMapSetsTheHomesLocation() {
        openHomeEdit();
        device.click("buttonShowMap");
        assertEquals(LocationPickerActivity.class, device.activity().getClass());
        device.map("click", 41.9, -87.7);
        device.click("btnAccept");
        assertEquals(HomeEditActivity.class, device.activity().getClass());
        device.click("btn_save");
        // The 1e-9 tolerance requires the tapped coordinate to arrive unchanged.
        assertEquals(41.9, latitude(), 1e-9);
        assertEquals(-87.7, Backend.hub("hub-1").get("longitude").getAsDouble(), 1e-9);
    }

    /** A new zipcode is looked up (GeoCoderService) and confirmed on the map before the save goes out. */
    @Test
    public void newZipcodeIsConfirmedOnTheMap() {
        openHomeEdit();
        device.type("editTextZipcode", "78701");
        // Saving with a changed zipcode opens the picker instead of saving at once. The later save
        // carries the looked-up coordinates.
        device.click("btn_save");
        assertEquals(LocationPickerActivity.class, device.activity().getClass());
        assertTrue(Backend.requests().toString(), Backend.requests().stream()
                .anyMatch(r -> r.startsWith("GET /maps/api/geocode/json?address=78701&components=country%3AUS")));
        device.click("btnAccept");
        assertEquals(HomeEditActivity.class, device.activity().getClass());
        device.click("btn_save");
        assertEquals("78701", Backend.hub("hub-1").get("zipcode").getAsString());
        assertEquals(30.2711, latitude(), 1e-9);
    }

    /**
     * Gestures and checks: drag, my location and an address suggestion move the point; with
     * no point (unknown zipcode, no fix yet) "Can't find location" and nothing is returned.
     */
    @Test
    public void dragMyLocationSuggestionAndNoPoint() {
        openHomeEdit();
        // The lookup cannot resolve this zipcode, so the picker has no point. Accept then shows a
        // toast and returns without a location.
        device.type("editTextZipcode", "00000");
        device.click("btn_save");
        device.click("btnAccept");
        assertTrue(screen().contains("toast: Can't find location"));
        assertEquals(HomeEditActivity.class, device.activity().getClass());

        device.click("buttonShowMap");
        device.map("drag", 42.0, -87.8);
        device.location(39.7525, -104.9995);
        device.map("click", 41.0, -87.0);
        // The drag, the location fix and the tap each move the point. The floating action button
        // then moves it back to the device location, which is what the save stores.
        device.click("btnFloatingAction");
        device.click("btnAccept");
        device.type("editTextZipcode", "60601");
        device.click("btn_save");
        assertEquals(39.7525, latitude(), 1e-9);

        device.click("buttonShowMap");
        // A drag alone sets the point to where the marker is dropped.
        device.map("drag", 42.0, -87.8);
        device.click("btnAccept");
        device.click("btn_save");
        assertEquals(42.0, latitude(), 1e-9);

        device.click("buttonShowMap");
        device.type("autoCompleteAddress", "austin");
        // Choosing the first suggestion confirms it with a toast and moves the point to that
        // address. The save then stores that address's latitude.
        device.item("autoCompleteAddress", 0);
        String screen = screen();
        assertTrue(screen, screen.contains("toast: Clicked: Austin, TX 78701, USA"));
        device.click("btnAccept");
        device.click("btn_save");
        assertEquals(30.2711, latitude(), 1e-9);
    }
}

/*
 * Creates, edits, deletes and refuses scenes through the scene editor reached from the dashboard's
 * scene strip, then checks the scenes stored in the fake backend. Opening a grid row goes to that
 * device's own screen, where the chosen mode is recorded for the scene and the row ticked; a row
 * opened without a mode stays unticked. A saved scene keeps a device_list keyed by device id, and
 * applying it makes the hub set each device's status. The helper scene looks a scene up by name
 * and returns null once it is gone or was never saved.
 */
package rocks.keyless.app.android.mainView;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import rocks.keyless.app.android.R;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SceneDetailsActivityTest extends DeviceScreens {

    /** Rows of the scene editor's device grid for the seeded home. */
    static final int LOCK = 0, SECURITY = 1, GARAGE = 3, PORCH = 4;

    /** A new scene with an icon and device modes set on the device screens; applied, the hub sets them. */
    @Test
    public void newSceneIsCreatedAndApplied() {
        showScenes();
        device.click("linearLayoutAddScene");
        assertEquals(SceneDetailsActivity.class, device.activity().getClass());
        device.click("imageViewSceneIcon");
        // The fifth icon is stored as "lock".
        device.item("gridViewIcon", 4);
        device.item("recyclerViewSceneDetails", LOCK);
        // Opening a grid row shows that device's screen, where a button sets the scene's mode for
        // it.
        assertEquals(ContainerActivity.class, device.activity().getClass());
        device.click("btn_unlock");
        device.back();
        device.item("recyclerViewSceneDetails", GARAGE);
        device.click("buttonOn");
        device.back();
        assertTrue(screen().contains("[0] Front door | [x]"));
        device.type("editTextSceneName", "Morning");
        device.click("buttonSave");
        assertEquals(Dashboard.class, device.activity().getClass());
        assertTrue(screen().contains("Leaving Home | Coming Home | Morning | + Add Scene"));
        JsonObject scene = scene("Morning");
        assertEquals("lock", scene.get("icon_name").getAsString());
        // The lock, 101, is stored as a mode and the garage, 106, as a state.
        assertEquals("{\"101\":{\"mode\":\"unlock\"},\"106\":{\"state\":\"open\"}}", scene.get("device_list").toString());

        // The new scene is third on the strip, at index 2.
        device.item("sceneView", 2);
        device.click("buttonApplyScene");
        assertTrue(screen().contains("toast: Morning applied"));
        // Once applied, the hub reports the garage as "Opened" and the lock as "unlocked".
        assertEquals("Opened", Backend.device("106").getAsJsonObject("status").get("state").getAsString());
        assertEquals("unlocked", Backend.device("101").getAsJsonObject("status").getAsJsonObject("mode").get("type").getAsString());
    }

    /** A scene opens with its devices ticked; a device's mode changed, one unticked and the name changed are saved. */
    @Test
    public void sceneIsEdited() {
        showScenes();
        device.item("sceneView", 1);
        // Tapping a scene asks first; yes opens it in the editor.
        device.click("textViewYes");
        String screen = screen();
        assertTrue(screen, screen.contains("editTextSceneName EditText \"Coming Home\""));
        assertTrue(screen, screen.contains("[1] Security | [x]") && screen.contains("[3] Garage | [ ]") && screen.contains("[4] Porch | [x]"));
        device.item("recyclerViewSceneDetails", PORCH);
        device.click("buttonOff");
        device.back();
        // Unticks Security, device 109, which is why it is missing from the saved list.
        tickBox(SECURITY);
        device.type("editTextSceneName", "Welcome");
        // A refused save keeps the editor and its changes open.
        Backend.failNext(500);
        device.click("buttonSave");
        assertTrue(screen().contains("toast: Server error please try again later"));
        assertEquals(SceneDetailsActivity.class, device.activity().getClass());
        device.click("buttonSave");
        assertEquals(Dashboard.class, device.activity().getClass());
        assertTrue(screen().contains("Leaving Home | Welcome | + Add Scene"));
        JsonObject scene = scene("Welcome");
        // Editing keeps the scene's id, 2, rather than adding a new scene.
        assertEquals("2", scene.get("id").getAsString());
        assertEquals("{\"mode\":\"off\"}", scene.getAsJsonObject("device_list").get("103").toString());
        // The unticked device is left out of the list entirely.
        assertFalse(scene.getAsJsonObject("device_list").has("109"));
    }

    /** The editor's delete asks, then removes the scene from the hub and the strip. */
    @Test
    public void sceneIsDeleted() {
        showScenes();
        device.item("sceneView", 0);
        device.click("textViewYes");
        device.menu("action_delete_scene");
        assertTrue(screen().contains("\" Do you want to delete\\nLeaving Home scene?\""));
        device.click("textViewYes");
        assertEquals(Dashboard.class, device.activity().getClass());
        assertTrue(screen().contains("[0] Coming Home | + Add Scene"));
        assertNull(scene("Leaving Home"));
        // Deletion removes scene 1 on the hub through a DELETE request.
        assertTrue(Backend.requests().contains("DELETE /api/hubs/hub-1/scenes/1"));
    }

    /** Checks: no name, then no device (a device screen left without a mode adds none), then the server's refusal keep the editor open. */
    @Test
    public void incompleteOrRefusedSceneIsNotSaved() {
        showScenes();
        device.click("linearLayoutAddScene");
        assertFalse(screen().contains("action_delete_scene"));
        device.click("buttonSave");
        // A missing name is shown as the field's error, not as a toast.
        assertEquals("Enter scene name", String.valueOf(((EditText) device.view("editTextSceneName")).getError()));
        device.type("editTextSceneName", "Empty");
        device.item("recyclerViewSceneDetails", GARAGE);
        device.back();
        // Leaving a device screen without choosing a mode leaves the row unticked.
        assertTrue(screen().contains("[3] Garage | [ ]"));
        device.click("buttonSave");
        assertTrue(screen().contains("toast: Please select at least one device"));
        device.item("recyclerViewSceneDetails", LOCK);
        device.click("btn_lock");
        device.back();
        Backend.failNext(500);
        device.click("buttonSave");
        assertTrue(screen().contains("toast: Server error please try again later"));
        assertEquals(SceneDetailsActivity.class, device.activity().getClass());
        assertNull(scene("Empty"));
    }

    /** Taps the check box of a row of the editor's device grid. */
    private void tickBox(int position) {
        RecyclerView grid = (RecyclerView) device.view("recyclerViewSceneDetails");
        // findViewHolderForAdapterPosition returns null for a row not laid out, so the row must be
        // on screen.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkBoxDeviceSelection).performClick();
        // Waits for the click's effects before the test goes on.
        device.waitIdle();
    }

    private static JsonObject scene(String name) {
        for (JsonElement scene : Backend.data().getAsJsonArray("scenes")) {
            if (name.equals(scene.getAsJsonObject().get("name").getAsString())) {
                return scene.getAsJsonObject();
            }
        }
        return null;
    }
}

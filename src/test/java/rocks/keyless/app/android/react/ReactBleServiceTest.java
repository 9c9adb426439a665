/*
 * Starts the service under Robolectric and checks that creating it starts React with the app's
 * native module. Creating it also adds a 100x200 React root view window at y 100, and destroying
 * the service removes that window.
 */
package rocks.keyless.app.android.react;

import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ReactBleServiceTest extends InstallerScreens {

    /** The service floats a 100x200 React root view over other apps and starts React with the app's modules; it goes with the service. */
    @Test
    public void floatsAReactRootViewWhileItRuns() {
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
        // No React context exists before the service is created, so the one found after creation
        // was started by the service.
        assertNull(manager.getCurrentReactContext());
        ServiceController<ReactBleService> service = Robolectric.buildService(ReactBleService.class).create();
        View root = floatingRoot();
        assertNotNull(root);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        assertEquals(100, params.width);
        assertEquals(200, params.height);
        assertEquals(100, params.y);
        assertNotNull(manager.getCurrentReactContext());
        assertNotNull(manager.getNativeModule("RentlyModule"));
        service.destroy();
        // Destroying the service takes its root view out of the window list.
        assertNull(floatingRoot());
    }

    /**
     * Scans every window view known to the process and returns the first React root view, or null
     * if none is attached.
     */
    private static View floatingRoot() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof ReactRootView) {
                return view;
            }
        }
        return null;
    }
}

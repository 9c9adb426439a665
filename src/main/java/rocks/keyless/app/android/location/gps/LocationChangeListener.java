/*
 * Callback through which trackers report a fix and whether location is usable.
 */
package rocks.keyless.app.android.location.gps;

import android.location.Location;

public interface LocationChangeListener {
    void onLocationChange(Location loc, boolean status);
}

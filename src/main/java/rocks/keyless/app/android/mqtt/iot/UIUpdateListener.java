/*
 * Callback through which a Thing pushes changes; the intent may be null.
 */
package rocks.keyless.app.android.mqtt.iot;

import android.content.Intent;

public interface UIUpdateListener {
    void onUpdateUI(Thing thing, Intent intent);
}

// Stand-in for io.fabric.sdk.android.Fabric (Fabric crash-report SDK): no-op; there is no
// crash-report service to start.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}

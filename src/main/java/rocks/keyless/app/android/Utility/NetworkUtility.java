package rocks.keyless.app.android.Utility;

import android.content.Context;

import rocks.keyless.app.android.Networking.NetworkRequests;

/**
 * Network helper.
 */

public class NetworkUtility {

    /**
     * True while a network is connected or connecting. Same check as
     * NetworkRequests.checkNetworkConnectivity.
     */
    public static boolean isNetworkAvailable(Context context) {
        return new NetworkRequests().checkNetworkConnectivity(context);
    }
}

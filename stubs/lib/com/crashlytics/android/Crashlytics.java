// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics crash-report kit): no-op.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserEmail(String email) {
    }

    public static void setString(String key, String value) {
    }
}

// Stand-in for com.crashlytics.android.ndk.CrashlyticsNdk (Crashlytics native-crash kit): no-op.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}

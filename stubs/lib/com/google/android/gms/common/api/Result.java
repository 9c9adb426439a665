// Stand-in for com.google.android.gms.common.api.Result (Google Play services): what a
// PendingResult delivers; it carries a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}

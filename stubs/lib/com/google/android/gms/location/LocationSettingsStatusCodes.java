// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes (Google Play services):
// status codes of a settings check (SUCCESS 0 and RESOLUTION_REQUIRED 6 inherited, as in the real
// API; SETTINGS_CHANGE_UNAVAILABLE 8502).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}

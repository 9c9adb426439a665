// Stand-in for com.google.android.gms.location.places.Places (Google Play services): the Places
// API token and its GeoDataApi, which hands on to android.location.Geocoder.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}

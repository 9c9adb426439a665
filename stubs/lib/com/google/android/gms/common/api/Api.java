// Stand-in for com.google.android.gms.common.api.Api (Google Play services): the token of a Play
// services API that GoogleApiClient.Builder.addApi takes (LocationServices.API, Places.GEO_DATA_API).
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for com.google.android.gms.location.places.AutocompleteFilter (Google Play services):
// the place-type filter of an autocomplete query. The Geocoder-based GeoDataApi ignores it; the
// app passes null.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}

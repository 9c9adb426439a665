// Stand-in for com.google.android.gms.location.places.GeoDataApi (Google Play services): place
// look-ups handed on to android.location.Geocoder. A prediction's place id is the address text
// the Geocoder gave for it; getPlaceById geocodes that text again.
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {
    private static final int MAX_PREDICTIONS = 5;

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        // The Geocoder look-ups run here on the calling thread and can block it on the network,
        // while the real call hands back its PendingResult at once and does the work elsewhere.
        Geocoder geocoder = new Geocoder(client.getContext(), Locale.getDefault());
        List<Place> places = new ArrayList<>();
        try {
            for (String placeId : placeIds) {
                List<Address> list = geocoder.getFromLocationName(placeId, 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    String name = a.getFeatureName() != null ? a.getFeatureName() : placeId;
                    places.add(new Place(name, new LatLng(a.getLatitude(), a.getLongitude())));
                }
            }
        } catch (IOException e) {
            return new PendingResult<>(new PlaceBuffer(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()), places));
        }
        Status status = places.isEmpty()
                ? new Status(CommonStatusCodes.ERROR, "No place found")
                : new Status(CommonStatusCodes.SUCCESS);
        return new PendingResult<>(new PlaceBuffer(status, places));
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                  LatLngBounds bounds, AutocompleteFilter filter) {
        Geocoder geocoder = new Geocoder(client.getContext(), Locale.getDefault());
        List<AutocompletePrediction> predictions = new ArrayList<>();
        try {
            List<Address> list;
            // Geocoder keeps its results inside this box, while the real API only uses bounds to
            // bias its predictions, so places outside the box can still come back there.
            if (bounds != null) {
                list = geocoder.getFromLocationName(query, MAX_PREDICTIONS,
                        bounds.southwest.latitude, bounds.southwest.longitude,
                        bounds.northeast.latitude, bounds.northeast.longitude);
            } else {
                list = geocoder.getFromLocationName(query, MAX_PREDICTIONS);
            }
            if (list != null) {
                for (Address a : list) {
                    predictions.add(toPrediction(a));
                }
            }
        } catch (IOException e) {
            return new PendingResult<>(new AutocompletePredictionBuffer(
                    new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()), predictions));
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(CommonStatusCodes.SUCCESS), predictions));
    }

    private static AutocompletePrediction toPrediction(Address a) {
        StringBuilder secondary = new StringBuilder();
        for (int i = 1; i <= a.getMaxAddressLineIndex(); i++) {
            if (secondary.length() > 0) {
                secondary.append(", ");
            }
            secondary.append(a.getAddressLine(i));
        }
        String first = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getFeatureName();
        if (first == null) {
            first = a.getLatitude() + "," + a.getLongitude();
        }
        String full = secondary.length() > 0 ? first + ", " + secondary : first;
        return new AutocompletePrediction(full, first, secondary.toString(), full);
    }
}

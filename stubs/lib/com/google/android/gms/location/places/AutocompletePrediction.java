// Stand-in for com.google.android.gms.location.places.AutocompletePrediction (Google Play
// services): one address suggested by GeoDataApi.getAutocompletePredictions. The texts are
// returned plain; a given CharacterStyle is not applied.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String fullText;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, String fullText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.fullText = fullText;
    }

    /** The stand-in's predictions are not backed by a buffer, so the frozen copy is this one. */
    public AutocompletePrediction freeze() {
        return this;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return secondaryText;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}

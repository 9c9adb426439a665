// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API): a marker on a
// GoogleMap; it keeps its position.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final boolean draggable;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}

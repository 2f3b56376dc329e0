// Stand-in for Google Maps' marker (play-services-maps, a map renderer not rebuilt here): a marker
// a GoogleMap holds, with its position, title and tag.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private final String title;
    private Object tag;

    /** Stand-in extra: maps make markers through this. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null)
            throw new IllegalArgumentException("latlng cannot be null");
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "Marker{" + title + " @ " + position + "}";
    }
}

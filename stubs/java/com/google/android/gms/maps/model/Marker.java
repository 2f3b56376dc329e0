// Stand-in for Google Maps' marker (play-services-maps, a map renderer not rebuilt here): a marker
// a GoogleMap holds; remove() takes it off that map.
package com.google.android.gms.maps.model;

public final class Marker {

    /** Told when the marker is removed (set by the map that made it). */
    public interface Owner {
        void onMarkerRemoved(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private String title;
    private String snippet;
    private Object tag;
    private boolean removed;

    /** Stand-in extra: maps make markers through this. */
    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        if (removed)
            return;
        removed = true;
        if (owner != null)
            owner.onMarkerRemoved(this);
    }

    @Override
    public String toString() {
        return "Marker{" + title + " @ " + position + "}";
    }
}

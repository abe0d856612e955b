// Stand-in for the Google Maps v1 add-on (com.google.android.maps): moves and zooms a MapView (no animation).
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.center = point;
        mapView.requestLayout();
        mapView.invalidate();
    }

    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
        mapView.requestLayout();
        mapView.invalidate();
        return mapView.zoom;
    }

    /** Picks the closest zoom at which the given spans fit in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int z = setZoom(MapView.MAX_ZOOM);
        while (z > 1 && (mapView.getLatitudeSpan() < latSpanE6 || mapView.getLongitudeSpan() < lonSpanE6)) {
            z = setZoom(z - 1);
        }
    }
}

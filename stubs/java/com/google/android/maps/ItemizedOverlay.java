// Stand-in for the Google Maps v1 add-on (com.google.android.maps): an overlay of marked items, drawn north to south,
// that hands a tap on a marker to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();
    private final List<Integer> drawOrder = new ArrayList<Integer>();
    private int lastFocusedIndex = -1;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Bounds the marker so that its bottom centre stands on the point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items again through createItem. */
    protected final void populate() {
        items.clear();
        drawOrder.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
            drawOrder.add(i);
        }
        drawOrder.sort((a, b) -> items.get(b).getPoint().getLatitudeE6() - items.get(a).getPoint().getLatitudeE6());
    }

    protected void setLastFocusedIndex(int i) {
        lastFocusedIndex = i;
    }

    protected int getIndexToDraw(int drawingOrder) {
        return drawOrder.get(drawingOrder);
    }

    private Drawable marker(Item item) {
        return item.marker != null ? item.marker : defaultMarker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Point p = new Point();
        // On the shadow pass this stub draws nothing, unlike the Maps add-on, which draws a shadow
        // of each marker on that pass.
        for (int order = 0; order < items.size() && !shadow; order++) {
            Item item = items.get(getIndexToDraw(order));
            if (marker(item) != null) {
                mapView.getProjection().toPixels(item.getPoint(), p);
                canvas.save();
                canvas.translate(p.x, p.y);
                marker(item).draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTap(GeoPoint tap, MapView mapView) {
        Point t = mapView.getProjection().toPixels(tap, null);
        Point p = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            Drawable m = marker(items.get(i));
            mapView.getProjection().toPixels(items.get(i).getPoint(), p);
            if (m != null && m.getBounds().contains(t.x - p.x, t.y - p.y)) {
                lastFocusedIndex = i;
                return onTap(i);
            }
        }
        return false;
    }

    protected boolean onTap(int index) {
        return false;
    }
}

// Stand-in for the Google Maps v1 add-on (com.google.android.maps): a view that keeps a centre and a zoom level,
// projects points in Web Mercator, draws its overlays and places its child views at points. No map tiles are drawn;
// a drag pans the map and a tap goes to the overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    static final int MAX_ZOOM = 21;
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    /**
     * Empty body: this stub shows no zoom controls, whereas the Maps add-on shows built-in zoom
     * buttons when this is on.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    private double world() {
        return 256 * Math.pow(2, zoom);
    }

    private double worldX(int lonE6) {
        return (lonE6 / 1e6 + 180) / 360 * world();
    }

    private double worldY(int latE6) {
        double lat = Math.toRadians(latE6 / 1e6);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world();
    }

    private GeoPoint fromPixels(float x, float y) {
        double wx = worldX(center.getLongitudeE6()) + x - getWidth() / 2.0;
        double wy = worldY(center.getLatitudeE6()) + y - getHeight() / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world()))));
        return new GeoPoint((int) (lat * 1e6), (int) ((wx / world() * 360 - 180) * 1e6));
    }

    public Projection getProjection() {
        return new Projection() {
            public Point toPixels(GeoPoint in, Point out) {
                Point p = out != null ? out : new Point();
                p.set((int) Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6()) + getWidth() / 2.0),
                        (int) Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6()) + getHeight() / 2.0));
                return p;
            }
        };
    }

    public int getLatitudeSpan() {
        return fromPixels(0, 0).getLatitudeE6() - fromPixels(0, getHeight()).getLatitudeE6();
    }

    public int getLongitudeSpan() {
        return (int) (getWidth() * 360e6 / world());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Point p = getProjection().toPixels(lp.point, null);
            int left = p.x - child.getMeasuredWidth() / 2;
            int top = p.y - child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            // Each overlay is drawn once with shadow false. The Maps add-on draws every overlay
            // twice, with a shadow pass first.
            overlay.draw(canvas, this, false, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(e, this)) {
                return true;
            }
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            dragged = false;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            dragged = true;
            center = fromPixels(getWidth() / 2f + lastX - e.getX(), getHeight() / 2f + lastY - e.getY());
            requestLayout();
            invalidate();
        } else if (e.getAction() == MotionEvent.ACTION_UP && !dragged) {
            GeoPoint tap = fromPixels(e.getX(), e.getY());
            for (int i = overlays.size() - 1; i >= 0 && !overlays.get(i).onTap(tap, this); i--) {
            }
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, center, LayoutParams.BOTTOM_CENTER);
    }

    /** Places a child view with its bottom centre on a point of the map. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = 81;
        public static final int MODE_MAP = 0;
        public int mode = MODE_MAP;
        public GeoPoint point;

        /**
         * The alignment argument is ignored: onLayout always puts the bottom centre on the point,
         * while the Maps add-on aligns the child as asked.
         */
        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
        }
    }
}

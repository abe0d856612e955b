// Stand-in for the Google Maps v1 add-on (com.google.android.maps): follows the device's location through the
// LocationManager, marks it on the map and runs queued tasks on the first fix. No compass is drawn.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final LocationManager locationManager;
    private final MapView mapView;
    private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
    private Location lastFix;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mapView = mapView;
    }

    public boolean enableMyLocation() {
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
        return !providers.isEmpty();
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(this);
    }

    /**
     * Always false, and no sensor is started; the add-on's enableCompass returns true when the
     * device has a compass.
     */
    public boolean enableCompass() {
        return false;
    }

    public void disableCompass() {
    }

    public GeoPoint getMyLocation() {
        return lastFix == null ? null : new GeoPoint((int) (lastFix.getLatitude() * 1e6), (int) (lastFix.getLongitude() * 1e6));
    }

    /** Runs the task now if there is a fix (returns true), else on the first fix. */
    public boolean runOnFirstFix(Runnable task) {
        if (lastFix != null) {
            task.run();
            return true;
        }
        firstFixTasks.add(task);
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastFix = location;
        mapView.postInvalidate();
        List<Runnable> tasks = new ArrayList<Runnable>(firstFixTasks);
        firstFixTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        if (!shadow && lastFix != null) {
            drawMyLocation(canvas, mapView, lastFix, getMyLocation(), when);
        }
        return false;
    }

    /**
     * Draws a fixed 8-pixel blue dot, not the marker drawable the add-on uses.
     */
    protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
        Point p = mapView.getProjection().toPixels(myLocation, null);
        Paint paint = new Paint();
        paint.setColor(0xff3366ff);
        canvas.drawCircle(p.x, p.y, 8, paint);
    }
}

// Stand-in for the AMap map: keeps camera, markers and settings as set; reports taps and location.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private static final float DEFAULT_ZOOM = 10f;

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapClickListener mapClickListener;
    private float maxZoomLevel = 19f;
    private float minZoomLevel = 3f;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    final List<MarkerOptions> markers = new ArrayList<>();
    // the camera starts over Beijing, as the real map does
    LatLng target = new LatLng(39.908692, 116.397477);

    AMap(Context context) {
        this.context = context;
    }

    /**
     * Reports a tap dx, dy pixels off the centre of the map view.
     */
    void click(float dx, float dy) {
        if (mapClickListener == null) {
            return;
        }
        float zoom = Math.min(Math.max(DEFAULT_ZOOM, minZoomLevel), maxZoomLevel);
        // a 256 px wide world spans 360 degrees at zoom 0, twice as many pixels per zoom level
        double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
        mapClickListener.onMapClick(new LatLng(target.latitude - dy * degreesPerPixel,
                target.longitude + dx * degreesPerPixel));
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public void setMaxZoomLevel(float zoomLevel) {
        maxZoomLevel = zoomLevel;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    public void setMinZoomLevel(float zoomLevel) {
        minZoomLevel = zoomLevel;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Enabling reports the device's last known location, if it has one, on the main thread.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (!enabled) {
            return;
        }
        // The real map keeps locating by itself at the style's interval. This stub reports at most
        // one fix: the last known GPS location, or else the network one. It never reads the style.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            Location fix = location;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (myLocationEnabled && myLocationChangeListener != null) {
                    myLocationChangeListener.onMyLocationChange(fix);
                }
            });
        }
    }

    /**
     * The argument is ignored and only the recorded markers are dropped, whereas the real map
     * keeps its location layer when the argument is true.
     */
    public void clear(boolean isKeepMyLocationOverlay) {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}

// Stand-in for the AMap geocoder: a point's address is a listed place near it, or its coordinates.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.Locale;

/**
 * Unlike the AMap geocoder, which asks its server, this stub builds the address from the nearest
 * listed place within the query's radius, or from the coordinates, and ignores the context and
 * coordinate type.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final double METERS_PER_DEGREE = 111320;

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(formatAddress(query)));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, 1000);
            }
        });
    }

    private static String formatAddress(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        PoiItem nearest = null;
        double nearestMeters = query.radius;
        for (PoiItem place : PlaceList.get()) {
            LatLonPoint p = place.getLatLonPoint();
            double dLat = p.getLatitude() - point.getLatitude();
            double dLng = (p.getLongitude() - point.getLongitude())
                    * Math.cos(Math.toRadians(point.getLatitude()));
            double meters = Math.hypot(dLat, dLng) * METERS_PER_DEGREE;
            if (meters <= nearestMeters) {
                nearest = place;
                nearestMeters = meters;
            }
        }
        if (nearest != null) {
            return nearest.getSnippet() + nearest.getTitle() + "附近";
        }
        return String.format(Locale.US, "纬度 %.5f, 经度 %.5f 附近",
                point.getLatitude(), point.getLongitude());
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}

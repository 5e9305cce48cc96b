// Stand-in for the AMap 3D map: how the device's location is shown, kept as set.
package com.amap.api.maps.model;

public class MyLocationStyle {
    int radiusFillColor;
    int strokeColor;
    // the real map's default, LOCATION_TYPE_LOCATION_ROTATE
    private int myLocationType = 4;
    long interval = 1000;
    boolean showMyLocation = true;

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }
}

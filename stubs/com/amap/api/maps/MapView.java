// Stand-in for the AMap map view: a plain view that draws no map and reports taps to its AMap.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String KEY_TARGET = "com.amap.api.maps.target";

    private final AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(context);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] target = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_TARGET);
        if (target != null) {
            map.target = new LatLng(target[0], target[1]);
        }
    }

    // Nothing is drawn or fetched, so resume, pause and destroy have nothing to start or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDoubleArray(KEY_TARGET, new double[]{map.target.latitude, map.target.longitude});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.click(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
        }
        return true;
    }
}

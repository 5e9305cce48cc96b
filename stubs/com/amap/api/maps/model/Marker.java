// Stand-in for the AMap 3D map: a marker placed by AMap.addMarker (the map keeps its options).
package com.amap.api.maps.model;

public final class Marker {
}

// Stand-in data for the AMap search: the place list from places.tsv (name, address, lat, lng).
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PlaceList {
    private static List<PoiItem> places;

    public static synchronized List<PoiItem> get() {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    PlaceList.class.getResourceAsStream("/com/amap/api/services/places.tsv"),
                    StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split("\t");
                    places.add(new PoiItem(new LatLonPoint(Double.parseDouble(fields[2]),
                            Double.parseDouble(fields[3])), fields[0], fields[1]));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return places;
    }
}

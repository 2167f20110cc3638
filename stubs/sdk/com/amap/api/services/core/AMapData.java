// Stand-in for the AMap (Gaode) SDK: the AMap jars only talk to AMap's own hosts, which can't be reached here.
// Shared by the stand-in classes: reads the places and the live weather from the class path resource
// amap_places.json (stubs/data) and measures distances.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AMapData {

    public static final class Place {
        public final String name, province, city, district, street, number, cityCode, aoiName;
        public final double lat, lon;

        Place(JSONObject o) throws JSONException {
            name = o.getString("name");
            lat = o.getDouble("lat");
            lon = o.getDouble("lon");
            province = o.getString("province");
            city = o.getString("city");
            district = o.getString("district");
            street = o.getString("street");
            number = o.getString("number");
            cityCode = o.getString("cityCode");
            aoiName = o.getString("aoiName");
        }

        /** True if city is this place's city name or city code. */
        public boolean inCity(String city) {
            return this.city.equals(city) || cityCode.equals(city);
        }
    }

    private static List<Place> places;
    private static JSONObject weather;

    private AMapData() {
    }

    public static synchronized List<Place> places() {
        load();
        return places;
    }

    /** The live weather of a city (by name), or null if the data has none. */
    public static synchronized JSONObject weather(String city) {
        load();
        return city == null ? null : weather.optJSONObject(city);
    }

    public static Place nearest(double lat, double lon) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : places()) {
            double d = distance(lat, lon, p.lat, p.lon);
            if (d < bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(a));
    }

    private static void load() {
        if (places != null) return;
        try (InputStream in = AMapData.class.getClassLoader().getResourceAsStream("amap_places.json")) {
            if (in == null) throw new IllegalStateException("amap_places.json is not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JSONObject root = new JSONObject(out.toString("UTF-8"));
            JSONArray array = root.getJSONArray("places");
            List<Place> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(new Place(array.getJSONObject(i)));
            weather = root.getJSONObject("weather");
            places = Collections.unmodifiableList(list);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("amap_places.json can't be read", e);
        }
    }
}

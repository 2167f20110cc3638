// Stand-in for the AMap (Gaode) SDK: the AMap jars only talk to AMap's own hosts, which can't be reached here.
// Searches the places of the data file: with a bound, those within its radius, nearest first; without one,
// those in the query's city (name or city code). A non-empty keyword must occur in the name; the type is not
// filtered (the data has none). Pages are pageSize long, pageNum counts from 0.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapData;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusMeters) {
            this.center = center;
            this.radius = radiusMeters;
        }
    }

    private final Query query;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public PoiResult searchPOI() throws AMapException {
        List<AMapData.Place> all;
        try {
            all = AMapData.places();
        } catch (IllegalStateException e) {
            throw new AMapException(e.getMessage(), e);
        }
        List<AMapData.Place> found = new ArrayList<>();
        for (AMapData.Place p : all) {
            if (query.keyword != null && !query.keyword.isEmpty() && !p.name.contains(query.keyword)) continue;
            if (bound != null) {
                if (distanceTo(p) > bound.radius) continue;
            } else if (query.city != null && !query.city.isEmpty() && !p.inCity(query.city)) {
                continue;
            }
            found.add(p);
        }
        if (bound != null) {
            Collections.sort(found, (a, b) -> Double.compare(distanceTo(a), distanceTo(b)));
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(0, query.pageNum) * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            AMapData.Place p = found.get(i);
            page.add(new PoiItem(p.name, new LatLonPoint(p.lat, p.lon)));
        }
        return new PoiResult(page);
    }

    private double distanceTo(AMapData.Place p) {
        return AMapData.distance(bound.center.getLatitude(), bound.center.getLongitude(), p.lat, p.lon);
    }
}

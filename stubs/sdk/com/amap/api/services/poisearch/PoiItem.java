// Stand-in for the AMap (Gaode) SDK: the AMap jars only talk to AMap's own hosts, which can't be reached here.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;

public class PoiItem {
    private final String title;
    private final LatLonPoint point;

    PoiItem(String title, LatLonPoint point) {
        this.title = title;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}

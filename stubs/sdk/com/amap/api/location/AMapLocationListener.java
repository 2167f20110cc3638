// Stand-in for the AMap (Gaode) location SDK: the AMap jars only talk to AMap's own hosts, which can't be reached here.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

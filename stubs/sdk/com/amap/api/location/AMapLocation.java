// Stand-in for the AMap (Gaode) location SDK: the AMap jars only talk to AMap's own hosts, which can't be reached here.
// A fix with the address of the nearest place in the data file; errorCode 0 is a good fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** No fix from any provider. */
    public static final int ERROR_CODE_NO_FIX = 1;
    /** The app may not read the location. */
    public static final int ERROR_CODE_NO_PERMISSION = 2;

    int errorCode;
    String province, city, district, street, streetNum, cityCode, aoiName;

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAoiName() {
        return aoiName;
    }
}

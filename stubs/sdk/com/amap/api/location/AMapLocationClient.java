// Stand-in for the AMap (Gaode) location SDK: the AMap jars only talk to AMap's own hosts, which can't be reached here.
// startLocation takes the newest last-known fix of Android's LocationManager (GPS, network, passive) and reports
// it on the main thread with the address of the nearest place in the data file, or an error code when there is
// no fix. With the SignIn purpose (AMap's sign-in scene locates once) each startLocation reports one fix; otherwise,
// with a positive interval, it reports again every interval ms until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapData;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = locate();
            if (listener != null) listener.onLocationChanged(location);
            if (option.getLocationPurpose() != AMapLocationClientOption.AMapLocationPurpose.SignIn
                    && option.getInterval() > 0) handler.postDelayed(this, option.getInterval());
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : PROVIDERS) {
                Location fix;
                try {
                    fix = manager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    return new AMapLocation(AMapLocation.ERROR_CODE_NO_PERMISSION);
                } catch (IllegalArgumentException e) {
                    continue; // provider not on this device
                }
                if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
            }
        }
        if (best == null) return new AMapLocation(AMapLocation.ERROR_CODE_NO_FIX);
        AMapLocation location = new AMapLocation(best);
        AMapData.Place place = AMapData.nearest(best.getLatitude(), best.getLongitude());
        if (place != null) {
            location.province = place.province;
            location.city = place.city;
            location.district = place.district;
            location.street = place.street;
            location.streetNum = place.number;
            location.cityCode = place.cityCode;
            location.aoiName = place.aoiName;
        }
        return location;
    }
}

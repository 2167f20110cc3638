// Stand-in for the AMap (Gaode) SDK: the AMap jars only talk to AMap's own hosts, which can't be reached here.
// The app asks only for live weather, so a forecast result carries nothing.
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}

// Stand-in for the AMap (Gaode) SDK: the AMap jars only talk to AMap's own hosts, which can't be reached here.
// Answers on the main thread with the live weather of the asked city from the data file: code 1000 (success)
// with the result, or a null result and CODE_NOT_FOUND when the city is unknown or a forecast is asked for.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapData;

import org.json.JSONObject;

public class WeatherSearch {
    public static final int CODE_SUCCESS = 1000;
    /** No data for the query. */
    public static final int CODE_NOT_FOUND = -1;

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private OnWeatherSearchListener listener;
    private WeatherSearchQuery query;

    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public WeatherSearchQuery getQuery() {
        return query;
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void searchWeatherAsyn() {
        final OnWeatherSearchListener l = listener;
        final WeatherSearchQuery q = query;
        if (l == null || q == null) return;
        if (q.getType() != WeatherSearchQuery.WEATHER_TYPE_LIVE) {
            MAIN.post(() -> l.onWeatherForecastSearched(null, CODE_NOT_FOUND));
            return;
        }
        JSONObject w = AMapData.weather(q.getCity());
        final LocalWeatherLiveResult result = w == null ? null : new LocalWeatherLiveResult(new LocalWeatherLive(
                q.getCity(), w.optString("weather"), w.optString("temperature"), w.optString("windDirection"),
                w.optString("windPower"), w.optString("humidity")));
        MAIN.post(() -> l.onWeatherLiveSearched(result, result == null ? CODE_NOT_FOUND : CODE_SUCCESS));
    }
}

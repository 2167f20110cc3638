/*
 * Uses the AMap location client to get one address fix, then the live weather for that fix's city,
 * and hands each result to callbacks supplied by the caller. init must run first, because it
 * builds the client and its options from ConfigSingleton.appContext; getAddressAndWeatherData
 * reads the lateinit client and fails if init has not run. A fix with errorCode 0 fills the shared
 * currentAddressBean and passes it to the location callback. It then starts an asynchronous
 * weather search, whose live result fills the shared currentWeatherBean. Both beans are reused
 * across calls, so their fields hold the latest data.
 */
package com.elnorio.meirishuiyinxiangji.util

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.elnorio.meirishuiyinxiangji.marker.AddressBean
import com.elnorio.meirishuiyinxiangji.marker.WeatherBean
import com.sybeza.ConfigSingleton

object LocationHelper {

    /**
     * Assigned only in init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var locationClient: AMapLocationClient
    private lateinit var locationClientOption: AMapLocationClientOption

    /**
     * Created on the first successful fix and then updated in place, so anyone holding this
     * reference sees the values from later fixes.
     */
    var currentAddressBean: AddressBean? = null
    var currentWeatherBean: WeatherBean? = null

    var isShowPlace: Boolean = true

    fun init() {
        locationClient = AMapLocationClient(ConfigSingleton.appContext)
        initLocationClientOption()
        locationClient.setLocationOption(locationClientOption)
    }

    private fun initLocationClientOption() { //  设置定位场景，目前支持三种场景（签到、出行、运动，默认无场景）
        locationClientOption = AMapLocationClientOption()
        locationClientOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
        locationClientOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        // 设置定位间隔,单位毫秒,默认为2000ms，最低1000ms。
        locationClientOption.interval = 1000L
        locationClientOption.isSensorEnable = true
    }

    private fun startLocation() {
        // Stopping first means a call made while the client is still running from an earlier
        // request restarts it, so a new fix is requested.
        locationClient.stopLocation()
        locationClient.startLocation()
    }

    /**
     * Each call replaces the single listener, so only the latest callbacks get results. The SignIn
     * purpose locates once per start, so each call gives one fix.
     */
    fun getAddressAndWeatherData(locationCallback: (AddressBean?) -> Unit, weatherCallback: (WeatherBean?) -> Unit) {
        /**
         * 设置定位监听
         */
        locationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                // A null location or a nonzero errorCode is dropped with no notice: neither
                // callback runs for that attempt.
                aMapLocation?.apply location@{
                    if (this.errorCode == 0) {
                        //请求位置信息
                        if (currentAddressBean == null) {
                            currentAddressBean = AddressBean()
                        }
                        currentAddressBean?.apply {
                            province = this@location.province
                            city = this@location.city
                            district = this@location.district
                            street = this@location.street
                            streetNum = this@location.streetNum
                            longitude = this@location.longitude
                            latitude = this@location.latitude
                            cityCode = this@location.cityCode
                            aoiName = this@location.aoiName
                            // Altitude becomes text with the 米 (meter) suffix, so 35.0 gives
                            // "35.0米"; bearing is kept as plain number text.
                            altitude = this@location.altitude.toString() + "米"
                            bearing = this@location.bearing.toString()
                        }
                        // The address callback runs before the weather search starts, so weather
                        // always arrives after the address and only follows a successful fix.
                        locationCallback(currentAddressBean)

                        //请求天气信息
                        val cityName = this.city

                        getWeatherData(cityName, weatherCallback)

                    }
                }
            }
        })

        startLocation()

    }

    /**
     * 获取天气
     */
    private fun getWeatherData(cityName: String, weatherCallback: (WeatherBean?) -> Unit) {
        //1	实况天气	返回给定城市的实时天气
        val weatherQuery = WeatherSearchQuery(cityName, WeatherSearchQuery.WEATHER_TYPE_LIVE)
        // Each call builds its own WeatherSearch and listener, so overlapping searches each report
        // to the callback passed with them.
        val weatherSearch = WeatherSearch(ConfigSingleton.appContext)//构造WeatherSearch类
        //依据输入条件query实时查询天气
        weatherSearch.setOnWeatherSearchListener(object : WeatherSearch.OnWeatherSearchListener {
            override fun onWeatherLiveSearched(weatherLiveResult: LocalWeatherLiveResult?, i: Int) {
                // Only a null result is dropped; the code passed in i is not examined.
                if (weatherLiveResult != null) {//实况天气
                    if (currentWeatherBean == null)
                        currentWeatherBean = WeatherBean()
                    currentWeatherBean?.apply {
                        weather = weatherLiveResult.liveResult.weather
                        temperature = weatherLiveResult.liveResult.temperature
                        windDirection = weatherLiveResult.liveResult.windDirection
                        windPower = weatherLiveResult.liveResult.windPower
                        humidity = weatherLiveResult.liveResult.humidity
                    }
                     weatherCallback(currentWeatherBean)
                }
            }

            // Left empty because the query above asks only for WEATHER_TYPE_LIVE, so nothing here
            // is used.
            override fun onWeatherForecastSearched(
                weatherForecastResult: LocalWeatherForecastResult?,
                i: Int
            ) {
            }
        })
        weatherSearch.query = weatherQuery//设置天气查询参数
        // Returns at once; the result arrives later in onWeatherLiveSearched.
        weatherSearch.searchWeatherAsyn()
    }
}

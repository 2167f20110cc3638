/*
 * Lets the user set up a travel-style watermark: it loads a stored TravelConfig, or builds
 * defaults, and links five ConfigItemView rows to its beans. It saves the config only after a
 * check passes. config is lateinit, so initConfig has to run before any method that reads it. Each
 * row's listener callback redraws just that row from its bean, while setConfigData redraws all
 * five. updateAddressFormat writes the chosen address format into the address bean and redraws
 * that row.
 */
package com.elnorio.meirishuiyinxiangji.marker.config.fragment

import android.view.View
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.WeatherFormat
import com.elnorio.meirishuiyinxiangji.marker.config.widget.ConfigItemView
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.sybeza.util.showToast
import com.sybeza.widget.shapeview.ShapeButton

class TravelConfigFragment : BaseConfigFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_travel_config
    }

    /**
     * The one shared TravelConfig that every listener and setter reads or changes. Reading it
     * before initConfig assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var config: TravelConfig

    /**
     * Key passed to getMarkerConfig in initConfig to look up the stored TravelConfig.
     */
    override fun getConfigKey(): String {
        return "travelConfig"
    }

    override fun getConfig(): TravelConfig {
        return config
    }

    /**
     * One bean per row. Content holds free text for the travel-day row and a format's intValue
     * written as a string for the other rows.
     */
    data class TravelConfig(
        var travelDayConfigBean: ConfigItemBean,
        var timeConfigBean: ConfigItemBean,
        var addressConfigBean: ConfigItemBean,
        var lonAndLatConfigBean: ConfigItemBean,
        var weatherConfigBean: ConfigItemBean
    ) : BaseConfig()

    override fun initConfig() {
        /**
         * If nothing is stored under the key, this falls back to defaults: the travel-day, time
         * and address rows are on, the lon/lat and weather rows are off, and the travel-day text
         * starts as "第一天".
         */
        this.config = getMarkerConfig(getConfigKey(), TravelConfig::class.java) ?: TravelConfig(
            ConfigItemBean(true, "自定义内容", "第一天"),
            ConfigItemBean(true, "时间", DateFormat.YEAR.intValue.toString()),
            ConfigItemBean(true, "地点", AddressFormat.CITY.intValue.toString()),
            ConfigItemBean(false, "经纬度", LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()),
            ConfigItemBean(false, "天气", WeatherFormat.SIMPLE.intValue.toString())
        )
    }

    override fun initView(view: View) {

        val travelDay: ConfigItemView = requireView().findViewById(R.id.travel_day)
        setListener(travelDay, config.travelDayConfigBean) {
            // After the row's edit callback, empty custom text is put back to "第一天", so the row is
            // never drawn blank.
            if (config.travelDayConfigBean.content.isEmpty()) {
                config.travelDayConfigBean.content = "第一天"
            }
            setTravelDayData()
        }

        val time: ConfigItemView = requireView().findViewById(R.id.time)
        setTimeClickListener(time, config.timeConfigBean) {
            setTimeData()
        }

        val address: ConfigItemView = requireView().findViewById(R.id.address)
        setAddressClickListener(address, config.addressConfigBean) {
            setAddressData()
        }

        val lonAndLat: ConfigItemView = requireView().findViewById(R.id.lonAndLat)
        setLonAndLatClickListener(lonAndLat, config.lonAndLatConfigBean) {
            setLonAndLatData()
        }

        val weather: ConfigItemView = requireView().findViewById(R.id.weather)
        setWeatherClickListener(weather, config.weatherConfigBean) {
            setWeatherData()
        }

        val save: ShapeButton = requireView().findViewById(R.id.btn_save)
        // The travel-day row must be on. Otherwise a toast is shown and the click returns without
        // calling save().
        save.setOnClickListener {
            //校验
            if (!config.travelDayConfigBean.isOpen) {
                "自定义内容必须开启".showToast()
                return@setOnClickListener
            }

            save()
        }
    }

    /**
     * Redraws every row from the current config. Each setter looks its view up again by id.
     */
    override fun setConfigData() {
        setTravelDayData()
        setTimeData()
        setAddressData()
        setLonAndLatData()
        setWeatherData()
    }

    private fun setTravelDayData() {
        // requireView throws if the fragment has no view, so these setters only work while the
        // view exists.
        val configItemView: ConfigItemView = requireView().findViewById(R.id.travel_day)
        setConfigItemData(configItemView, config.travelDayConfigBean)
    }

    private fun setTimeData() {
        //时间
        val configItemView: ConfigItemView = requireView().findViewById(R.id.time)
        setTimeConfigItemData(configItemView, config.timeConfigBean)
    }

    private fun setAddressData() {
        //地点
        val configItemView: ConfigItemView = requireView().findViewById(R.id.address)
        setAddressConfigItemData(configItemView, config.addressConfigBean)
    }

    private fun setLonAndLatData() {
        //经纬度
        val configItemView: ConfigItemView = requireView().findViewById(R.id.lonAndLat)
        setLonAndLatConfigItemData(configItemView, config.lonAndLatConfigBean)
    }

    private fun setWeatherData() {
        //天气
        val configItemView: ConfigItemView = requireView().findViewById(R.id.weather)
        setWeatherConfigItemData(configItemView, config.weatherConfigBean)
    }

    override fun updateAddressFormat(addressFormat: Int) {
        // The format is stored as its decimal string, so 3 becomes "3". This matches how the
        // defaults store intValue.toString().
        config.addressConfigBean.content = addressFormat.toString()
        setAddressData()
    }
}

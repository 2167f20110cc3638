/*
 * Lets the user edit a weather marker's config, made of five items: custom text, weather, time,
 * address and longitude/latitude. initConfig loads the stored WeatherConfig or builds defaults.
 * initView binds each ConfigItemView to its ConfigItemBean through base-class helpers. Each helper
 * gets a callback that redraws that one row. setConfigData redraws every row. Since weatherConfig
 * is lateinit, initConfig must run before getConfig, initView, setConfigData or
 * updateAddressFormat touch it.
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

class WeatherConfigFragment : BaseConfigFragment() {
    /**
     * Reading this before initConfig has assigned it throws UninitializedPropertyAccessException.
     */
    private lateinit var weatherConfig: WeatherConfig
    override fun getLayoutId(): Int = R.layout.fragment_weather_config

    /**
     * initConfig passes this key to getMarkerConfig. A config stored under a different key is not
     * found by that lookup.
     */
    override fun getConfigKey(): String = "weatherConfig"

    override fun getConfig(): WeatherConfig = weatherConfig

    override fun initConfig() {
        // A null lookup result falls back to defaults. Weather, time and address start open, while
        // custom text and longitude/latitude start closed. Each content string holds the chosen
        // format enum's intValue as decimal text.
        weatherConfig = getMarkerConfig(getConfigKey(), WeatherConfig::class.java) ?: kotlin.run {
            WeatherConfig(
                ConfigItemBean(isOpen = false, title = "自定义文字"), ConfigItemBean(
                    isOpen = true, title = "天气", content = WeatherFormat.SIMPLE.intValue.toString()
                ), ConfigItemBean(
                    isOpen = true, title = "时间", content = DateFormat.YEAR_WEEK.intValue.toString()
                ), ConfigItemBean(
                    isOpen = true, title = "地点",
                    content = AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()
                )
                , ConfigItemBean(
                    isOpen = false, title = "经纬度",
                    content = LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()
                )
            )
        }
    }

    override fun initView(view: View) {
        // The lambda passed here redraws only the custom-content row once the base helper has
        // changed its bean. The blocks below follow the same pattern for their own rows.
        requireView().findViewById<ConfigItemView>(R.id.custom_content).also {
            this.setListener(
                it, weatherConfig.customContentConfigBean
            ) { this.setCustomContentData() }
        }

        requireView().findViewById<ConfigItemView>(R.id.time).also {
            this.setTimeClickListener(
                it, weatherConfig.timeConfigBean
            ) { this.setTimeData() }
        }

        requireView().findViewById<ConfigItemView>(R.id.weather).also{
            this.setWeatherClickListener(
                it, weatherConfig.weatherConfigBean
            ) { this.setWeatherData() }
        }

        requireView().findViewById<ConfigItemView>(R.id.address).also{
            this.setAddressClickListener(
                it, weatherConfig.addressConfigBean
            ) { this.setAddressData() }
        }

        requireView().findViewById<ConfigItemView>(R.id.lonAndLat).also{
            this.setLonAndLatClickListener(
                it, weatherConfig.lonAndLatConfigBean
            ) { this.setLonAndLatData() }
        }

        // Saving goes through the base save() only while the weather item is open. Otherwise a
        // toast is shown and nothing is saved.
        requireView().findViewById<ShapeButton>(R.id.btn_save).also {
            it.setOnClickListener {
                if (!weatherConfig.weatherConfigBean.isOpen) {
                    "天气为必选,不能关闭".showToast()
                } else {
                    this@WeatherConfigFragment.save()
                }

            }
        }
    }

    /**
     * Switches the address item on and stores the format number as text, for example addressFormat
     * 3 becomes content "3". It then redraws the address row so the view matches the bean.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        weatherConfig.addressConfigBean.isOpen = true
        weatherConfig.addressConfigBean.content = addressFormat.toString()
        this@WeatherConfigFragment.setAddressData()
    }

    /**
     * Redraws all five rows from weatherConfig, which keeps the views in step with the beans after
     * a bulk change.
     */
    override fun setConfigData() {
        this.setCustomContentData()
        this.setWeatherData()
        this.setTimeData()
        this.setAddressData()
        this.setLonAndLatData()
    }

    private fun setCustomContentData() {
        // The view is looked up by id on each call. requireView throws if the fragment has no view
        // yet or its view is already destroyed.
        val customContentView = requireView().findViewById<ConfigItemView>(R.id.custom_content)
        this.setConfigItemData(
           customContentView, weatherConfig.customContentConfigBean
        )
    }

    private fun setWeatherData() {
        val weatherView = requireView().findViewById<ConfigItemView>(R.id.weather)
        this.setWeatherConfigItemData(
            weatherView, weatherConfig.weatherConfigBean)
    }

    private fun setTimeData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.time)
        this.setTimeConfigItemData(
            view, weatherConfig.timeConfigBean)
    }

    private fun setAddressData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.address)
        this.setAddressConfigItemData(
            view,
            weatherConfig.addressConfigBean
        )
    }

    private fun setLonAndLatData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.lonAndLat)
        this.setLonAndLatConfigItemData(
            view,
            weatherConfig.lonAndLatConfigBean
        )
    }

    /**
     * Groups the five items as var properties, so the config's items can be mutated or replaced in
     * place. Being a data class, it gets value-based equals and copy over those five beans.
     */
    data class WeatherConfig(
        var customContentConfigBean: ConfigItemBean,
        var weatherConfigBean: ConfigItemBean,
        var timeConfigBean: ConfigItemBean,
        var addressConfigBean: ConfigItemBean,
        var lonAndLatConfigBean: ConfigItemBean
    ) : BaseConfig()
}

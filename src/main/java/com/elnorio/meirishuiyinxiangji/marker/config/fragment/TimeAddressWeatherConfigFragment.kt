/*
 * Lets the user set up a time, address and weather watermark made of five rows: custom text,
 * weather, time, address and longitude/latitude. initConfig fills the shared config from the
 * stored value under the config key, or from defaults. initView binds each row view to its bean
 * with a callback that redraws that row. The save button runs only when weather, time and address
 * are all open. Because config is lateinit, initConfig must run before any other method reads it.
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

/**
 *时间地点天气水印配置
 */
class TimeAddressWeatherConfigFragment : BaseConfigFragment() {

    override fun getLayoutId() = R.layout.fragment_time_address_weather_config

    /**
     * Passed to getMarkerConfig in initConfig, so changing this string means settings stored under
     * the old key are no longer found.
     */
    override fun getConfigKey() = "timeAddressWeatherConfig"

    /**
     * Reading this before initConfig assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var config: TimeAddressWeatherConfig

    override fun getConfig(): TimeAddressWeatherConfig {
        return config
    }

    override fun initConfig() {
        // When getMarkerConfig returns null, defaults are built. Custom text and
        // longitude/latitude start closed, while weather, time and address start open. Each
        // format's intValue is kept as a string in content.
        config = getMarkerConfig(
            getConfigKey(),
            TimeAddressWeatherConfig::class.java
        ) ?: TimeAddressWeatherConfig(
            ConfigItemBean(false, "自定义文字"),
            ConfigItemBean(true, "天气", WeatherFormat.SIMPLE.intValue.toString()),
            ConfigItemBean(true, "时间", DateFormat.YEAR_WEEK.intValue.toString()),
            ConfigItemBean(true, "地点", AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()),
            ConfigItemBean(
                false,
                "经纬度",
                LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()
            ),
        )
    }

    override fun initView(view: View) {
        // Each row gets its view, its bean and a callback that redraws only that row from the
        // bean, so the view follows changes to the bean.
        requireView().findViewById<ConfigItemView>(R.id.custom_content).apply {
            setListener(this, config.customContentConfigBean) {
                setCustomContentData()
            }
        }
        requireView().findViewById<ConfigItemView>(R.id.time).apply {
            setTimeClickListener(this, config.timeConfigBean) {
                setTimeData()
            }
        }
        requireView().findViewById<ConfigItemView>(R.id.weather).apply {
            setWeatherClickListener(this, config.weatherConfigBean) {
                setWeatherData()
            }
        }
        requireView().findViewById<ConfigItemView>(R.id.address).apply {
            setAddressClickListener(this, config.addressConfigBean) {
                setAddressData()
            }
        }
        requireView().findViewById<ConfigItemView>(R.id.lonAndLat).apply {
            setLonAndLatClickListener(this, config.lonAndLatConfigBean) {
                setLonAndLatData()
            }
        }
        requireView().findViewById<ShapeButton>(R.id.btn_save).setOnClickListener {
            // The checks run in the order weather, time, address, and the first closed one shows
            // its toast and skips save. For example, with weather open and both time and address
            // closed, only the time message appears.
            if (!config.weatherConfigBean.isOpen) {
                "天气为必选项,必须开启".showToast()
            } else if (!config.timeConfigBean.isOpen) {
                "时间为必选项,必须开启".showToast()
            } else if (!config.addressConfigBean.isOpen) {
                "地点为必选项,必须开启".showToast()
            } else {
                save()
            }
        }
    }

    /**
     * Redraws all five rows from the current config.
     */
    override fun setConfigData() {
        setCustomContentData()
        setWeatherData()
        setTimeData()
        setAddressData()
        setLonAndLatData()
    }

    private fun setCustomContentData() {
        val customContent = requireView().findViewById<ConfigItemView>(R.id.custom_content)
        setConfigItemData(customContent, config.customContentConfigBean)
    }

    private fun setWeatherData() {
        val weather = requireView().findViewById<ConfigItemView>(R.id.weather)
        setWeatherConfigItemData(weather, config.weatherConfigBean)
    }

    private fun setTimeData() {
        val time = requireView().findViewById<ConfigItemView>(R.id.time)
        setTimeConfigItemData(time, config.timeConfigBean)
    }

    private fun setAddressData() {
        val address = requireView().findViewById<ConfigItemView>(R.id.address)
        setAddressConfigItemData(address, config.addressConfigBean)
    }

    private fun setLonAndLatData() {
        val lonAndLat = requireView().findViewById<ConfigItemView>(R.id.lonAndLat)
        setLonAndLatConfigItemData(lonAndLat, config.lonAndLatConfigBean)
    }

    /**
     * Turns address on even if the user had switched it off. The format number is stored as its
     * string, so 3 becomes "3", and then the address row is redrawn.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        config.addressConfigBean.isOpen = true
        config.addressConfigBean.content = addressFormat.toString()
        setAddressData()
    }

    /**
     * Holds one bean per row. The beans are changed in place, as updateAddressFormat does, so the
     * objects held here and those bound in initView stay the same.
     */
    data class TimeAddressWeatherConfig(
        var customContentConfigBean: ConfigItemBean,
        var weatherConfigBean: ConfigItemBean,
        var timeConfigBean: ConfigItemBean,
        var addressConfigBean: ConfigItemBean,
        var lonAndLatConfigBean: ConfigItemBean,
    ) : BaseConfigFragment.BaseConfig()
}

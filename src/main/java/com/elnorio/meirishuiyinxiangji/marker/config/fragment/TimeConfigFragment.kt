/*
 * Edits the settings of a time watermark made of five rows: custom text, weather, time, address
 * and longitude/latitude. initConfig loads a TimeConfig through getMarkerConfig under the key
 * "timeConfig", or builds defaults. initView binds each ConfigItemView to its bean through
 * base-class listener helpers, and the save button calls save(). setConfigData draws every row,
 * and updateAddressFormat changes the address row from outside. Because config is lateinit,
 * initConfig must have run before any other member reads it.
 */
package com.elnorio.meirishuiyinxiangji.marker.config.fragment

import android.view.View
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.WeatherFormat
import com.elnorio.meirishuiyinxiangji.marker.config.widget.ConfigItemView
import com.sybeza.widget.shapeview.ShapeButton

/**
 * 时间配置
 */
class TimeConfigFragment : BaseConfigFragment(){

    /**
     * The constructor order matches the defaults built in initConfig: custom text, weather, time,
     * address, coordinates.
     */
    data class TimeConfig(
        var customContentConfigBean: ConfigItemBean,
        var weatherConfigBean: ConfigItemBean,
        var timeConfigBean: ConfigItemBean,
        var addressConfigBean: ConfigItemBean,
        var lonAndLatConfigBean: ConfigItemBean
    ) : BaseConfig()

    override fun getLayoutId(): Int {
        return R.layout.fragment_time_config
    }

    /**
     * Only initConfig assigns this, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var config: TimeConfig

    override fun getConfigKey(): String {
        // initConfig reads stored values under this key, so renaming it stops earlier stored
        // values from being found.
        return "timeConfig"
    }

    override fun getConfig(): TimeConfig {
        return config
    }

    override fun initConfig() {
        // When getMarkerConfig returns null, defaults are used: custom text and coordinates off,
        // weather, time and address on. Each format is stored in content as its enum intValue
        // turned into a string.
        config = getMarkerConfig(getConfigKey(), TimeConfig::class.java)
            ?: TimeConfig(
                ConfigItemBean(isOpen = false, title = "自定义文字"),
                ConfigItemBean(
                    isOpen = true,
                    title = "天气",
                    content = WeatherFormat.SIMPLE.intValue.toString()
                ),
                ConfigItemBean(
                    isOpen = true,
                    title = "时间",
                    content = DateFormat.YEAR_WEEK.intValue.toString()
                ),
                ConfigItemBean(
                    isOpen = true,
                    title = "地点",
                    content = AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()
                ),
                ConfigItemBean(
                    isOpen = false,
                    title = "经纬度",
                    content = LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()
                )
            )
    }

    override fun initView(view: View) {
        // Each trailing lambda redraws only its own row through the matching setXData method.
        val customContentView = requireView().findViewById<ConfigItemView>(R.id.custom_content)
        setListener(customContentView,config.customContentConfigBean) {
            setCustomContentData()
        }

        val timeView = requireView().findViewById<ConfigItemView>(R.id.time)
        setTimeClickListener(timeView,config.timeConfigBean) {
            setTimeData()
        }

        val weatherView = requireView().findViewById<ConfigItemView>(R.id.weather)
        setWeatherClickListener(weatherView,config.weatherConfigBean) {
            setWeatherData()
        }

        val addressView = requireView().findViewById<ConfigItemView>(R.id.address)
        setAddressClickListener(addressView,config.addressConfigBean) {
            setAddressData()
        }

        val lonAndLatView = requireView().findViewById<ConfigItemView>(R.id.lonAndLat)
        setLonAndLatClickListener(lonAndLatView,config.lonAndLatConfigBean) {
            setLonAndLatData()
        }

        val btnSave = requireView().findViewById<ShapeButton>(R.id.btn_save)
        btnSave.setOnClickListener {
            save()
        }
    }

    /**
     * Order is free here because each setter reads only its own bean and its own view.
     */
    override fun setConfigData() {
        setCustomContentData()
        setWeatherData()
        setTimeData()
        setAddressData()
        setLonAndLatData()
    }

    /**
     * Each setter looks the view up again by id rather than keeping a reference. requireView
     * throws if the fragment has no view at that moment.
     */
    private fun setCustomContentData() {
        val configItemView = requireView().findViewById<ConfigItemView>(R.id.custom_content)
        setConfigItemData(configItemView, config.customContentConfigBean)
    }

    /**
     * 设置天气数据
     */
    private fun setWeatherData() {
        val configItemView = requireView().findViewById<ConfigItemView>(R.id.weather)
        setWeatherConfigItemData(configItemView, config.weatherConfigBean)
    }

    /**
     * 设置时间数据
     */
    private fun setTimeData() {
        val configItemView = requireView().findViewById<ConfigItemView>(R.id.time)
        setTimeConfigItemData(configItemView, config.timeConfigBean)
    }

    /**
     * 设置地点数据
     */
    private fun setAddressData() {
        val configItemView = requireView().findViewById<ConfigItemView>(R.id.address)
        setAddressConfigItemData(configItemView, config.addressConfigBean)
    }

    /**
     * 设置经纬度数据
     */
    private fun setLonAndLatData() {
        val configItemView = requireView().findViewById<ConfigItemView>(R.id.lonAndLat)
        setLonAndLatConfigItemData(configItemView, config.lonAndLatConfigBean)
    }

    /**
     * A chosen format also turns the address row on and stores the number as text, for example 3
     * becomes "3", before the row is redrawn.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        config.addressConfigBean.isOpen = true
        config.addressConfigBean.content = addressFormat.toString()
        setAddressData()
    }

}

/*
 * Shows and edits the settings for one marker style, which has five rows: custom text, weather,
 * time, address and coordinates. initConfig loads a saved SmallTimeConfig under a fixed key, or
 * builds defaults if none is stored. initView then links each row view to its bean in that config
 * and wires the save button. setConfigData fills every row from the beans. The config is lateinit,
 * so initConfig must run before initView, setConfigData or updateAddressFormat.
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

class SmallTimeConfigFragment : BaseConfigFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_big_time_config
    }

    override fun getConfigKey(): String {
        // initConfig passes this key to getMarkerConfig, so changing it makes the fragment stop
        // finding configs saved under the old key.
        return "smallTimeConfig"
    }

    /**
     * Each bean backs one row, and its properties are vars, so the listeners and
     * updateAddressFormat change this one instance in place.
     */
    data class SmallTimeConfig(
        var customContentConfigBean: ConfigItemBean,
        var weatherConfigBean: ConfigItemBean,
        var timeConfigBean: ConfigItemBean,
        var addressConfigBean: ConfigItemBean,
        var lonAndLatConfigBean: ConfigItemBean
    ) : BaseConfig()

    /**
     * Reading this before initConfig assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var config: SmallTimeConfig

    override fun getConfig(): SmallTimeConfig {
        return config
    }

    override fun initConfig() {
        // When getMarkerConfig returns null, the defaults switch custom text and coordinates off
        // and weather, time and address on. Each format-based row stores its enum's intValue as a
        // decimal string in content.
        config = getMarkerConfig(
            getConfigKey(),
            SmallTimeConfig::class.java
        ) ?: SmallTimeConfig(
            ConfigItemBean(false, "自定义文字"),
            ConfigItemBean(true, "天气", WeatherFormat.SIMPLE.intValue.toString()),
            ConfigItemBean(true, "时间", DateFormat.YEAR_WEEK.intValue.toString()),
            ConfigItemBean(
                true,
                "地点",
                AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()
            ),
            ConfigItemBean(
                false,
                "经纬度",
                LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()
            )
        )
    }

    override fun initView(view: View) {
        // Each row gets its view, its bean and a lambda that only redraws that row from the bean.
        setListener(requireView().findViewById<ConfigItemView>(R.id.custom_content), config.customContentConfigBean) {
            setCustomContentData()
        }
        setTimeClickListener(requireView().findViewById<ConfigItemView>(R.id.time), config.timeConfigBean) {
            setTimeData()
        }
        setWeatherClickListener(requireView().findViewById<ConfigItemView>(R.id.weather), config.weatherConfigBean) {
            setWeatherData()
        }
        setAddressClickListener(
            requireView().findViewById<ConfigItemView>(R.id.address), config.addressConfigBean
        ) {
            setAddressData()
        }
        setLonAndLatClickListener(
            requireView().findViewById<ConfigItemView>(R.id.lonAndLat),
            config.lonAndLatConfigBean
        ) {
            setLonAndLatData()
        }
        // Saving uses the inherited save method. This fragment defines no persistence of its own.
        requireView().findViewById<ShapeButton>(R.id.btn_save).setOnClickListener {
            save()
        }
    }

    /**
     * Redraws all five rows from the current config. The private helpers below each redraw a
     * single row.
     */
    override fun setConfigData() {
        setCustomContentData()
        setWeatherData()
        setTimeData()
        setAddressData()
        setLonAndLatData()
    }

    private fun setCustomContentData() {
        setConfigItemData(
            requireView().findViewById<ConfigItemView>(R.id.custom_content),
            config.customContentConfigBean
        )
    }

    private fun setWeatherData() {
        setWeatherConfigItemData(
            requireView().findViewById<ConfigItemView>(R.id.weather),
            config.weatherConfigBean
        )
    }

    private fun setTimeData() {
        setTimeConfigItemData(
            requireView().findViewById<ConfigItemView>(R.id.time),
            config.timeConfigBean
        )
    }

    private fun setAddressData() {
        setAddressConfigItemData(
            requireView().findViewById<ConfigItemView>(R.id.address),
            config.addressConfigBean
        )
    }

    private fun setLonAndLatData() {
        setLonAndLatConfigItemData(
            requireView().findViewById<ConfigItemView>(R.id.lonAndLat),
            config.lonAndLatConfigBean
        )
    }

    /**
     * Choosing an address format also switches the address row on. For example, format 3 is stored
     * as "3" before the row is redrawn.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        config.addressConfigBean.isOpen = true
        config.addressConfigBean.content = addressFormat.toString()
        setAddressData()
    }
}

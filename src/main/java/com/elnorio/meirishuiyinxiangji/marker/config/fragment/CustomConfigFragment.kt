/*
 * Builds a settings screen for five watermark items (custom text, time, address, coordinates and
 * weather), each held as a ConfigItemBean inside one CustomConfig. initConfig loads the stored
 * config, or else builds defaults with custom text off and the other four on, each carrying a
 * format code as text. initView binds each ConfigItemView to a listener helper whose callback
 * redraws that row from the shared config, and setConfigData redraws all five. initConfig must run
 * before the other methods, because config is lateinit.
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

class CustomConfigFragment : BaseConfigFragment() {
    /**
     * The single mutable state that every row reads and writes; reading it before initConfig
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var config: CustomConfig
    override fun getLayoutId() = R.layout.fragment_custom_config

    override fun getConfigKey(): String {
        // Passed to getMarkerConfig in initConfig to look up the stored config.
        return "customConfig"
    }

    override fun getConfig(): CustomConfig {
        return config
    }

    override fun initConfig() {
        // The defaults apply only when getMarkerConfig returns null, and each format enum is kept
        // as its intValue turned into a String in content.
        config = getMarkerConfig(getConfigKey(), CustomConfig::class.java)
            ?: CustomConfig(
                ConfigItemBean(false, "自定义文字"),
                ConfigItemBean(true, "时间", DateFormat.YEAR_TIME.intValue.toString()),
                ConfigItemBean(true, "位置", AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()),
                ConfigItemBean(true, "经纬度", LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()),
                ConfigItemBean(true, "天气", WeatherFormat.SIMPLE.intValue.toString())
            )
    }

    override fun initView(view: View) {
        val customContentView = requireView().findViewById<ConfigItemView>(R.id.custom_content)
        // Each helper gets the same bean object that config holds, so any change it makes to that
        // bean is what save() later sees; the lambda then redraws just this row.
        setListener(customContentView, config.customContentConfigBean) {
            setCustomContentData()
        }
        val timeView = requireView().findViewById<ConfigItemView>(R.id.time)
        setTimeClickListener(timeView, config.timeConfigBean) {
            setTimeData()
        }
        val addressView = requireView().findViewById<ConfigItemView>(R.id.address)
        setAddressClickListener(addressView, config.addressConfigBean) {
            setAddressData()
        }
        val lonAndLatView = requireView().findViewById<ConfigItemView>(R.id.lonAndLat)
        setLonAndLatClickListener(lonAndLatView, config.lonAndLatConfigBean) {
            setLonAndLatData()
        }

        val weatherView = requireView().findViewById<ConfigItemView>(R.id.weather)
        setWeatherClickListener(weatherView, config.weatherConfigBean) {
            setWeatherData()
        }

        val saveButton = requireView().findViewById<ShapeButton>(R.id.btn_save)
        // The check reads the live beans, so toggles made since the last save count.
        saveButton.setOnClickListener {
            // At least one item has to be enabled before saving
            if (!config.customContentConfigBean.isOpen && !config.lonAndLatConfigBean.isOpen && !config.addressConfigBean.isOpen && !config.weatherConfigBean.isOpen && !config.timeConfigBean.isOpen) {
                showToast("请至少选择一项")
            } else {
                save()
            }
        }
    }

    /**
     * Redraws every row in a fixed order; each call uses requireView, so this throws if the
     * fragment has no view yet.
     */
    override fun setConfigData() {
        setCustomContentData()
        setTimeData()
        setAddressData()
        setLonAndLatData()
        setWeatherData()
    }

    private fun setCustomContentData() {
        // Finds the view by id on each call instead of caching it, then renders the bean's current
        // state.
        val view = requireView().findViewById<ConfigItemView>(R.id.custom_content)
        setConfigItemData(view, config.customContentConfigBean)
    }

    private fun setTimeData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.time)
        setTimeConfigItemData(view, config.timeConfigBean)
    }

    private fun setAddressData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.address)
        setAddressConfigItemData(view, config.addressConfigBean)
    }

    private fun setLonAndLatData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.lonAndLat)
        setLonAndLatConfigItemData(view, config.lonAndLatConfigBean)
    }

    private fun setWeatherData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.weather)
        setWeatherConfigItemData(view, config.weatherConfigBean)
    }

    override fun updateAddressFormat(addressFormat: Int) {
        // Stores the format code as text, matching the String form of the defaults (for example, 3
        // becomes "3"), then redraws only the address row without saving.
        config.addressConfigBean.content = addressFormat.toString()
        setAddressData()
    }

    /**
     * initConfig passes the beans by position, so reordering these parameters would move the
     * defaults onto the wrong rows.
     */
    data class CustomConfig(
        var customContentConfigBean: ConfigItemBean,
        var timeConfigBean: ConfigItemBean,
        var addressConfigBean: ConfigItemBean,
        var lonAndLatConfigBean: ConfigItemBean,
        var weatherConfigBean: ConfigItemBean
    ) : BaseConfigFragment.BaseConfig()
}

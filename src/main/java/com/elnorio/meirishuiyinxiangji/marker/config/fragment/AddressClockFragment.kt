/*
 * Settings screen for the address-and-clock watermark, built on BaseConfigFragment. initConfig
 * loads the saved AddressConfig under "addressClockConfig" or builds defaults. initView wires each
 * of the five rows to a base-class helper whose callback redraws that row from the shared config.
 * setConfigData redraws all five. Save is refused while the location row is switched off.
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
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.sybeza.util.showToast
import com.sybeza.widget.shapeview.ShapeButton

class AddressClockFragment : BaseConfigFragment() {

    /**
     * Shared by every method here. Since it is lateinit, reading it before initConfig runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var config: AddressConfig

    override fun getLayoutId() = R.layout.fragment_address_clock

    override fun getConfigKey() = "addressClockConfig"

    override fun getConfig(): AddressConfig {
        return config
    }

    override fun initConfig() {
        // Falls back to defaults only when getMarkerConfig returns null. In the defaults, custom
        // text is off and the other four rows are on. Each row's format code is kept as a decimal
        // string in content, so WeatherFormat.SIMPLE becomes "1".
        config = getMarkerConfig(getConfigKey(), AddressConfig::class.java) ?: AddressConfig(
                ConfigItemBean(false, "自定义文字"),
                ConfigItemBean(true, "时间", DateFormat.YEAR_WEEK.intValue.toString()),
                ConfigItemBean(true, "地点", AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()),
                ConfigItemBean(true, "经纬度", LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()),
                ConfigItemBean(true, "天气", WeatherFormat.SIMPLE.intValue.toString())
        )
    }

    override fun initView(view: View) {
        // The trailing lambda is the callback the base helper receives. It redraws only this row
        // from config, and each of the four rows below follows the same pattern.
        setListener(requireView().findViewById(R.id.custom_content), config.customContentConfigBean) {
            setCustomContentData()
        }
        setTimeClickListener(requireView().findViewById(R.id.time), config.timeConfigBean) {
            setTimeData()
        }
        setAddressClickListener(requireView().findViewById(R.id.address), config.addressConfigBean) {
            setAddressData()
        }
        setLonAndLatClickListener(requireView().findViewById(R.id.lonAndLat), config.lonAndLatConfigBean) {
            setLonAndLatData()
        }
        setWeatherClickListener(requireView().findViewById(R.id.weather), config.weatherConfigBean) {
            setWeatherData()
        }
        requireView().findViewById<ShapeButton>(R.id.btn_save).setOnClickListener {
            // The location row is mandatory. With it off, a toast asks the user to enable it and
            // nothing is saved.
            if (!config.addressConfigBean.isOpen) {
                "地点为必选项,必须开启".showToast()
            } else {
                save()
            }
        }
    }

    override fun setConfigData() {
        setCustomContentData()
        setTimeData()
        setAddressData()
        setLonAndLatData()
        setWeatherData()
    }

    private fun setCustomContentData() {
        setConfigItemData(requireView().findViewById(R.id.custom_content), config.customContentConfigBean)
    }

    private fun setTimeData() {
        setTimeConfigItemData(requireView().findViewById(R.id.time), config.timeConfigBean)
    }

    private fun setAddressData() {
        setAddressConfigItemData(requireView().findViewById(R.id.address), config.addressConfigBean)
    }

    private fun setLonAndLatData() {
        setLonAndLatConfigItemData(requireView().findViewById(R.id.lonAndLat), config.lonAndLatConfigBean)
    }

    private fun setWeatherData() {
        setWeatherConfigItemData(requireView().findViewById(R.id.weather), config.weatherConfigBean)
    }

    /**
     * Stores the chosen format code as a string, so 3 becomes "3". It then redraws the address row
     * so the screen matches config.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        config.addressConfigBean.content = addressFormat.toString()
        setAddressData()
    }

    /**
     * Holds one ConfigItemBean per row, in screen order. This object is what getConfig hands to
     * the base class.
     */
    data class AddressConfig(
            var customContentConfigBean: ConfigItemBean,
            var timeConfigBean: ConfigItemBean,
            var addressConfigBean: ConfigItemBean,
            var lonAndLatConfigBean: ConfigItemBean,
            var weatherConfigBean: ConfigItemBean
    ) : BaseConfig()
}

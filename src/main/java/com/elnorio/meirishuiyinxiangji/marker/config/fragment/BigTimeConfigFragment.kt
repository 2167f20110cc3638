/*
 * Loads a saved settings object under a fixed key, or builds a default one with five
 * ConfigItemBean entries, then binds each bean to its own ConfigItemView row. Each row's listener
 * redraws only that row from its bean after a change. The save button calls save(), and
 * setConfigData pushes every bean into its row at once. initConfig must run before any other
 * member here reads config.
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
import com.sybeza.widget.shapeview.ShapeButton

class BigTimeConfigFragment : BaseConfigFragment() {

    /**
     * Late-initialised in initConfig; reading it earlier through getConfig, initView or
     * setConfigData throws UninitializedPropertyAccessException.
     */
    private lateinit var config: BigTimeConfig

    override fun getLayoutId(): Int {
        return R.layout.fragment_big_time_config
    }

    override fun getConfigKey(): String {
        // The same key is passed to getMarkerConfig in initConfig, so changing it stops settings
        // stored under the old key from being loaded.
        return "bigTimeConfig"
    }

    override fun getConfig(): BigTimeConfig {
        return config
    }

    override fun initConfig() {
        // When getMarkerConfig returns null, the defaults are: custom content off; weather, time
        // and address on; longitude/latitude off. Each format bean stores its enum's intValue as a
        // decimal string in content. The arguments are positional, so their order must match
        // BigTimeConfig's constructor: custom content, weather, time, address, longitude/latitude.
        config = getMarkerConfig(getConfigKey(), BigTimeConfig::class.java)
            ?: BigTimeConfig(
                ConfigItemBean(
                    false,
                    "\u81ea\u5b9a\u4e49\u6587\u5b57"
                ),
                ConfigItemBean(
                    true,
                    "\u5929\u6c14",
                    WeatherFormat.SIMPLE.intValue.toString()
                ),
                ConfigItemBean(
                    true,
                    "\u65f6\u95f4",
                    DateFormat.YEAR_WEEK.intValue.toString()
                ),
                ConfigItemBean(
                    true,
                    "\u5730\u70b9",
                    AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()
                ),
                ConfigItemBean(
                    false,
                    "\u7ecf\u7eac\u5ea6",
                    LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()
                )
            )
    }

    /**
     * The view parameter is unused and each row is looked up through requireView(). Each callback
     * re-reads its own bean, so a change made by the listener shows on that row alone.
     */
    override fun initView(view: View) {
        requireView().findViewById<ConfigItemView>(R.id.custom_content).let {
            setListener(it, config.customContentConfigBean) {
                setCustomContentData()
            }
        }
        requireView().findViewById<ConfigItemView>(R.id.time).let {
            setTimeClickListener(it, config.timeConfigBean) {
                setTimeData()
            }
        }
        requireView().findViewById<ConfigItemView>(R.id.weather).let {
            setWeatherClickListener(it, config.weatherConfigBean) {
                setWeatherData()
            }
        }
        requireView().findViewById<ConfigItemView>(R.id.address).let {
            setAddressClickListener(it, config.addressConfigBean) {
                setAddressData()
            }
        }
        requireView().findViewById<ConfigItemView>(R.id.lonAndLat).let {
            setLonAndLatClickListener(it, config.lonAndLatConfigBean) {
                setLonAndLatData()
            }
        }
        // The save button is wired last, after every row listener is in place.
        requireView().findViewById<ShapeButton>(R.id.btn_save).setOnClickListener { save() }
    }

    /**
     * Redraws all five rows from the current config, for example after initConfig has replaced or
     * defaulted it.
     */
    override fun setConfigData() {
        setCustomContentData()
        setWeatherData()
        setTimeData()
        setAddressData()
        setLonAndLatData()
    }

    private fun setCustomContentData() {
        requireView().findViewById<ConfigItemView>(R.id.custom_content).let {
            setConfigItemData(it, config.customContentConfigBean)
        }
    }

    private fun setWeatherData() {
        requireView().findViewById<ConfigItemView>(R.id.weather).let {
            setWeatherConfigItemData(it, config.weatherConfigBean)
        }
    }

    private fun setTimeData() {
        requireView().findViewById<ConfigItemView>(R.id.time).let {
            setTimeConfigItemData(it, config.timeConfigBean)
        }
    }

    private fun setAddressData() {
        requireView().findViewById<ConfigItemView>(R.id.address).let {
            setAddressConfigItemData(it, config.addressConfigBean)
        }
    }

    private fun setLonAndLatData() {
        requireView().findViewById<ConfigItemView>(R.id.lonAndLat).let {
            setLonAndLatConfigItemData(it, config.lonAndLatConfigBean)
        }
    }

    /**
     * Opens the address row even if the user had turned it off, and stores the format as text. For
     * example, a format value of 3 becomes content "3". The row is then redrawn.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        config.addressConfigBean.isOpen = true
        config.addressConfigBean.content = addressFormat.toString()
        setAddressData()
    }

    /**
     * Every field is a var, so the listeners and updateAddressFormat can swap or change beans in
     * place on the one shared config instance.
     */
    data class BigTimeConfig(
        var customContentConfigBean: ConfigItemBean,
        var weatherConfigBean: ConfigItemBean,
        var timeConfigBean: ConfigItemBean,
        var addressConfigBean: ConfigItemBean,
        var lonAndLatConfigBean: ConfigItemBean
    ): BaseConfigFragment.BaseConfig()
}

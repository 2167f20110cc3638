/*
 * Drives the settings screen for one watermark template. initConfig loads the saved
 * LonAndLatConfig stored under the key "lonAndLatConfig", or builds a default one. It then takes
 * altitude from the current location. initView ties each ConfigItemView row to its ConfigItemBean,
 * and every callback changes the bean and then redraws only that row through the matching
 * setXxxData helper, while setConfigData redraws all rows. The theme colour comes back from
 * SetColorActivity through onActivityResult, and because config is lateinit, initConfig has to
 * assign it before any other member reads it.
 */
package com.elnorio.meirishuiyinxiangji.marker.config.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.SetColorActivity
import com.elnorio.meirishuiyinxiangji.marker.WeatherFormat
import com.elnorio.meirishuiyinxiangji.marker.config.widget.ConfigItemView
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.sybeza.util.showToast
import com.sybeza.widget.shapeview.ShapeButton

class LonAndLatConfigFragment : BaseConfigFragment() {
    /**
     * Holds every row's state; any read before initConfig assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var config: LonAndLatConfig

    override fun getLayoutId(): Int {
        return R.layout.fragment_lon_lat_config
    }

    /**
     * The same key is passed to getMarkerConfig in initConfig to look up the stored configuration.
     */
    override fun getConfigKey(): String {
        return "lonAndLatConfig"
    }

    override fun getConfig(): LonAndLatConfig {
        return config
    }

    override fun initConfig() {
        // When nothing is stored for the key, the default turns on scene, address,
        // longitude/latitude and time, and leaves phone, weather, altitude, note and theme colour
        // off. Format rows store an enum's intValue as a string, so for example the address row
        // holds AddressFormat.CITY.intValue.toString().
        config = getMarkerConfig(getConfigKey(), LonAndLatConfig::class.java)
            ?: run {
                run {
                    LonAndLatConfig(
                        ConfigItemBean(true, "现场拍照水印", "现场拍照"),
                        ConfigItemBean(false, "手机号码"),
                        ConfigItemBean(true, "位置", AddressFormat.CITY.intValue.toString()),
                        ConfigItemBean(
                            true,
                            "经纬度",
                            LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()
                        ),
                        ConfigItemBean(
                            true,
                            "时间",
                            DateFormat.YEAR_TIME.intValue.toString()
                        ),
                        ConfigItemBean(
                            false,
                            "天气",
                            WeatherFormat.SIMPLE.intValue.toString()
                        ),
                        ConfigItemBean(
                            false,
                            "海拔",
                            LocationHelper.currentAddressBean?.altitude ?: ""
                        ),
                        ConfigItemBean(false, "备注"),
                        ConfigItemBean(false, "更改主题色", "#2F3BC3")
                    )
                }
            }
        // This runs for both stored and default configs, so the saved altitude is always replaced
        // by the current location's value, or by "0" when LocationHelper has no address bean (the
        // default itself used "" in that case).
        config.altitudeConfigBean.content =
            LocationHelper.currentAddressBean?.altitude ?: "0"
    }

    /**
     * 初始化视图
     */
    override fun initView(view: View) {
        //天气
        setWeatherClickListener(
            requireView().findViewById(R.id.weather),
            config.weatherConfigBean
        ) {
            // The base-class helper updates the bean and then calls this lambda, so the row
            // redraws from the new bean state; the other rows below follow the same pattern.
            setWeatherData()
        }
        //时间
        setTimeClickListener(requireView().findViewById(R.id.time), config.timeConfigBean) {
            setTimeData()
        }
        //地址
        setAddressClickListener(
            requireView().findViewById(R.id.address),
            config.addressConfigBean
        ) {
            setAddressData()
        }
        //经纬度
        setLonAndLatClickListener(
            requireView().findViewById(R.id.lonAndLat),
            config.lonAndLatConfigBean
        ) {
            setLonAndLatData()
        }
        //备注
        setListener(requireView().findViewById(R.id.mark), config.markConfigBean) {
            setMarkData()
        }
        //手机号
        setListener(requireView().findViewById(R.id.phone), config.phoneConfigBean) {
            setPhoneData()
        }
        //现场拍照
        setListener(requireView().findViewById(R.id.scene), config.customMarkConfigBean) {
            setSceneData()
        }
        // Altitude only has an on/off toggle; its text comes from the location in initConfig, so
        // the right-hand edit image is hidden.
        requireView().findViewById<ConfigItemView>(R.id.altitude).setCheckedChangeListener {
            config.altitudeConfigBean.isOpen = it
            setAltitudeData()
        }
        requireView().findViewById<ConfigItemView>(R.id.altitude).setRightImgGone()
        // The colour row shows a swatch image on the right, and setColorData keeps it in step with
        // colorConfigBean.content.
        requireView().findViewById<ConfigItemView>(R.id.color).setImgRightPictureVisible()
        requireView().findViewById<ConfigItemView>(R.id.color).setCheckedChangeListener {
            config.colorConfigBean.isOpen = it
            setColorData()
        }
        // Tapping the row opens the colour picker; this does nothing if the fragment is not
        // attached, because activity is then null.
        requireView().findViewById<ConfigItemView>(R.id.color).setOnClickListener {
            activity?.apply {
                val intent = Intent()
                intent.setClass(this, SetColorActivity::class.java)
                // The current colour string, for example "#2F3BC3", goes to the picker under the
                // "color" extra.
                intent.putExtra("color", config.colorConfigBean.content)
                // Request code 1030 must match the check in onActivityResult, or the picked colour
                // is ignored.
                startActivityFromFragment(this@LonAndLatConfigFragment, intent, 1030)
            }
        }
        requireView().findViewById<ShapeButton>(R.id.btn_save).setOnClickListener {
            // Saving is refused only when the phone row is on with empty text; a phone row that is
            // off saves whatever its content holds.
            if (config.phoneConfigBean.isOpen && config.phoneConfigBean.content!!.isEmpty()) {
                showToast("手机号必须填写哦")
            } else {
                save()
            }
        }
    }

    /**
     * 设置配置赋值
     */
    override fun setConfigData() {
        // Redraws every row from config, one row per ConfigItemBean, in the same order as the
        // LonAndLatConfig fields.
        setSceneData()
        setPhoneData()
        setAddressData()
        setLonAndLatData()
        setTimeData()
        setWeatherData()
        setAltitudeData()
        setMarkData()
        setColorData()
    }

    private fun setSceneData() {
        setConfigItemData(requireView().findViewById(R.id.scene), config.customMarkConfigBean)
    }

    private fun setPhoneData() {
        setConfigItemData(requireView().findViewById(R.id.phone), config.phoneConfigBean)
    }

    private fun setAddressData() {
        setAddressConfigItemData(requireView().findViewById(R.id.address), config.addressConfigBean)
    }

    private fun setLonAndLatData() {
        setLonAndLatConfigItemData(
            requireView().findViewById(R.id.lonAndLat), config.lonAndLatConfigBean
        )
    }

    private fun setTimeData() {
        setTimeConfigItemData(requireView().findViewById(R.id.time), config.timeConfigBean)
    }

    private fun setWeatherData() {
        setWeatherConfigItemData(requireView().findViewById(R.id.weather), config.weatherConfigBean)
    }

    private fun setAltitudeData() {
        setConfigItemData(requireView().findViewById(R.id.altitude), config.altitudeConfigBean)
    }

    private fun setMarkData() {
        setConfigItemData(requireView().findViewById(R.id.mark), config.markConfigBean)

    }

    private fun setColorData() {
        setConfigItemData(requireView().findViewById(R.id.color), config.colorConfigBean)
        // Paints the swatch from the stored string after the row's toggle and text are set.
        requireView().findViewById<ConfigItemView>(R.id.color)
            .setImgRightPictureColor(config.colorConfigBean.content)

    }

    /**
     * Stores the chosen format as its integer string, the same form the defaults use, and then
     * redraws the address row.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        config.addressConfigBean.content = addressFormat.toString()
        setAddressData()
    }

    /**
     * Nine rows of one watermark template, stored and loaded as a whole under getConfigKey.
     */
    data class LonAndLatConfig(
        var customMarkConfigBean: ConfigItemBean,
        var phoneConfigBean: ConfigItemBean,
        var addressConfigBean: ConfigItemBean,
        var lonAndLatConfigBean: ConfigItemBean,
        var timeConfigBean: ConfigItemBean,
        var weatherConfigBean: ConfigItemBean,
        var altitudeConfigBean: ConfigItemBean,
        var markConfigBean: ConfigItemBean,
        var colorConfigBean: ConfigItemBean,
    ) : BaseConfig()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /**
         * A cancelled picker or any other request code leaves the colour unchanged.
         */
        if (requestCode == 1030 && resultCode == Activity.RESULT_OK) {
            // If the result has no "color" extra, the default "#2F3BC3" is used. Picking a colour
            // also switches the theme-colour row on before redrawing it.
            config.colorConfigBean.content = data?.getStringExtra("color") ?: "#2F3BC3"
            config.colorConfigBean.isOpen = true
            setColorData()
        }
    }

}

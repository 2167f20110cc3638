/*
 * Supplies the layout, storage key and settings object for one watermark's configuration screen.
 * initConfig loads the saved settings under that key, or builds eleven default items when none are
 * found. getConfig hands back the same object, so initConfig must run before anything reads it.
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

class WechatBusinessConfigFragment : BaseConfigFragment() {
    override fun getLayoutId(): Int =
        R.layout.fragment_wechat_business_config

    /**
     * This key is what initConfig passes to getMarkerConfig, so a different key looks up a
     * different stored entry.
     */
    override fun getConfigKey(): String = "wechatBusinessConfig"

    /**
     * Reading this before initConfig assigns it throws UninitializedPropertyAccessException, and
     * getConfig reads it directly.
     */
    private lateinit var config: WechatBusinessConfig

    override fun getConfig(): WechatBusinessConfig = config

    override fun initConfig() {
        // The defaults are used only when getMarkerConfig returns null. Only the location,
        // coordinates and time items start with true. Format items store their enum's intValue as
        // a decimal string.
        config = getMarkerConfig(getConfigKey(), WechatBusinessConfig::class.java)
            ?: WechatBusinessConfig(
                ConfigItemBean(false, "防盗图声明", "现场拍照,盗图必究"),
                ConfigItemBean(false, "宣传语", ""),
                ConfigItemBean(false, "品牌图片"),
                ConfigItemBean(false, "重点内容"),
                ConfigItemBean(false, "业务简介"),
                ConfigItemBean(true, "位置", AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()),
                ConfigItemBean(true, "经纬度", LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()),
                ConfigItemBean(true, "时间", DateFormat.YEAR_TIME.intValue.toString()),
                ConfigItemBean(false, "天气", WeatherFormat.SIMPLE.intValue.toString()),
                ConfigItemBean(false, "方位角"),
                ConfigItemBean(false, "海拔")

            )
    }

    override fun initView(view: View) {

    }

    override fun setConfigData() {

    }

    /**
     * The defaults in initConfig are passed by position, so reordering these parameters silently
     * gives each field another item's label and value.
     */
    data class WechatBusinessConfig(
        //声明
        var customMarkConfigBean: ConfigItemBean,
        //宣传语
        var sloganConfigBean: ConfigItemBean,
        //品牌图片
        var brandPictureConfigBean: ConfigItemBean,
        //重点内容
        var keyContentConfigBean: ConfigItemBean,
        //业务简介
        var businessIntroduceConfigBean: ConfigItemBean,
        //省市区位置
        var addressConfigBean: ConfigItemBean,
        //经纬度
        var lonAndLatConfigBean: ConfigItemBean,
        //时间
        var timeConfigBean: ConfigItemBean,
        //天气
        var weatherConfigBean: ConfigItemBean,
        //方位角
        var degreeConfigBean: ConfigItemBean,
        //海拔
        var altitudeConfigBean: ConfigItemBean,

        ) : BaseConfig()
}

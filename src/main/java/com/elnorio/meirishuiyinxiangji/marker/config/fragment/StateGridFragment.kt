/*
 * Edits and stores a four-item watermark setup (project name, construction site, coordinates,
 * capture time), each held as a ConfigItemBean with an on/off flag, a title and content.
 * initConfig loads the saved StateGridConfig or builds defaults, and it must run before any other
 * member reads the lateinit configData. Row handlers and the base-class format callbacks change
 * configData and then redraw only the affected row, while setConfigData redraws all four rows.
 */
package com.elnorio.meirishuiyinxiangji.marker.config.fragment

import android.view.View
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.BaseConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.config.widget.ConfigItemView
import com.sybeza.util.showToast
import com.sybeza.widget.shapeview.ShapeButton

class StateGridFragment : BaseConfigFragment() {


    /**
     * For the coordinate and time items, content holds a format enum's intValue as text rather
     * than display text, and the renderers parse it back with toInt.
     */
    data class StateGridConfig(
        var projectNameConfigBean: ConfigItemBean,
        var buildSiteConfigBean: ConfigItemBean,
        var lonAndLatConfigBean: ConfigItemBean,
        var timeConfigBean: ConfigItemBean
    ) : BaseConfig()


    private lateinit var configData: StateGridConfig

    override fun getLayoutId(): Int = R.layout.fragment_state_grid

    override fun initView(view: View) {
        // Saving requires at least one enabled item
        view.findViewById<ShapeButton>(R.id.btn_save).setOnClickListener {
            if (!configData.lonAndLatConfigBean.isOpen && !configData.projectNameConfigBean.isOpen && !configData.timeConfigBean.isOpen && !configData.buildSiteConfigBean.isOpen) {
                showToast("请至少开启一个选项")
            } else {
                save()
            }
        }
        initListener()
    }


    private fun initListener() {
        // Each lambda redraws only its own row after the base-class handler has changed the bean.
        // Rows are found through the fragment's view property, not the view passed to initView, so
        // that property must be non-null here.
        setTimeClickListener(view!!.findViewById(R.id.config_time), configData.timeConfigBean) {
            setTimeData()
        }
        setLonAndLatClickListener(view!!.findViewById(R.id.config_lon_and_lat), configData.lonAndLatConfigBean) { setLonAndLatData() }
        setListener(view!!.findViewById(R.id.config_project_name), configData.projectNameConfigBean) { setProjectNameData() }
        setListener(view!!.findViewById(R.id.config_build_site_name), configData.buildSiteConfigBean) { setBuildSiteNameData() }
    }

    override fun updateLongitudeAndLatitudeFormat(longitudeAndLatitudeFormat: LongitudeAndLatitudeFormat) {
        // Choosing a format also switches the item on, so the new format shows at once even if the
        // row was hidden; updateDateFormat does the same for time.
        configData.lonAndLatConfigBean.content = longitudeAndLatitudeFormat.intValue.toString()
        configData.lonAndLatConfigBean.isOpen = true
        setLonAndLatData()
    }

    override fun updateDateFormat(dateFormat: DateFormat) {
        configData.timeConfigBean.isOpen = true
        configData.timeConfigBean.content = dateFormat.intValue.toString()
        setTimeData()
    }

    override fun getConfigKey(): String = "stateGridConfig"

    override fun getConfig(): BaseConfig = configData

    override fun initConfig() {
        // When getMarkerConfig returns null, as when nothing is stored yet, the defaults enable
        // every item and store FORMAT_ONE and YEAR_WEEK_TIME as intValue strings.
        configData = getMarkerConfig(getConfigKey(), StateGridConfig::class.java) ?: StateGridConfig(
            ConfigItemBean(isOpen = true, "工程名称", "输变电工程"),
            ConfigItemBean(isOpen = true, "施工部位", "示例"),
            ConfigItemBean(isOpen = true, "经 纬 度", LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()),
            ConfigItemBean(isOpen = true, "拍摄时间", DateFormat.YEAR_WEEK_TIME.intValue.toString())
        )
    }

    override fun setConfigData() {
        setProjectNameData()
        setBuildSiteNameData()
        setTimeData()
        setLonAndLatData()
    }

    private fun setProjectNameData() {
        view!!.findViewById<ConfigItemView>(R.id.config_project_name).setSwitchStatus(configData.projectNameConfigBean.isOpen)
        view!!.findViewById<ConfigItemView>(R.id.config_project_name).setTitle(configData.projectNameConfigBean.title)
        // A disabled row keeps its title but shows a fixed placeholder. The stored content is left
        // untouched, so switching the item back on brings it back.
        view!!.findViewById<ConfigItemView>(R.id.config_project_name).setContent(if (configData.projectNameConfigBean.isOpen) configData.projectNameConfigBean.content else "已隐藏")
    }

    private fun setBuildSiteNameData() {
        view!!.findViewById<ConfigItemView>(R.id.config_build_site_name).setSwitchStatus(configData.buildSiteConfigBean.isOpen)
        view!!.findViewById<ConfigItemView>(R.id.config_build_site_name).setTitle(configData.buildSiteConfigBean.title)
        view!!.findViewById<ConfigItemView>(R.id.config_build_site_name).setContent(if (configData.buildSiteConfigBean.isOpen) configData.buildSiteConfigBean.content else "已隐藏")
    }

    private fun setTimeData() {
        view!!.findViewById<ConfigItemView>(R.id.config_time).setSwitchStatus(configData.timeConfigBean.isOpen)
        view!!.findViewById<ConfigItemView>(R.id.config_time).setTitle(configData.timeConfigBean.title)
        // toInt throws NumberFormatException on non-numeric content, so this bean's content must
        // only ever be written as a DateFormat intValue.
        view!!.findViewById<ConfigItemView>(R.id.config_time).setContent(if (configData.timeConfigBean.isOpen) getTimeByDateFormat(configData.timeConfigBean.content.toInt()) else "已隐藏")
    }

    private fun setLonAndLatData() {
        view!!.findViewById<ConfigItemView>(R.id.config_lon_and_lat).setSwitchStatus(configData.lonAndLatConfigBean.isOpen)
        view!!.findViewById<ConfigItemView>(R.id.config_lon_and_lat).setTitle(configData.lonAndLatConfigBean.title)
        // The same rule holds here: content is parsed back to a LongitudeAndLatitudeFormat value
        // and formatted only while the item is open.
        view!!.findViewById<ConfigItemView>(R.id.config_lon_and_lat).setContent(
            if (configData.lonAndLatConfigBean.isOpen) getLongitudeLatitudeByFormat(configData.lonAndLatConfigBean.content.toInt()) else "已隐藏"
        )
    }

}

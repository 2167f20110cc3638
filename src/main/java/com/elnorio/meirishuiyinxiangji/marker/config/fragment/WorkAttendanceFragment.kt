/*
 * Edits a work-attendance marker made of a remark item and a longitude/latitude item, both held in
 * one WorkAttendanceMarkerConfig. initConfig loads it by key or builds defaults, setConfigData
 * renders both ConfigItemView rows, and initView wires the rows and save button. Callbacks
 * re-render only the row they change.
 */
package com.elnorio.meirishuiyinxiangji.marker.config.fragment

import android.view.View
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.BaseConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.config.widget.ConfigItemView
import com.sybeza.widget.shapeview.ShapeButton

class WorkAttendanceFragment : BaseConfigFragment() {

    /**
     * Set by initConfig; every other member reads it, so any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var configData: WorkAttendanceMarkerConfig

    override fun getLayoutId(): Int = R.layout.fragment_work_attendance

    /**
     * Must stay equal to the key initConfig loads with.
     */
    override fun getConfigKey(): String = "workAttendanceConfig"

    override fun getConfig(): BaseConfig = configData

    /**
     * Reads configData, so initConfig must already have run.
     */
    override fun initView(view: View) {
        view.findViewById<ConfigItemView>(R.id.longitudeLatitude).setOnClickListener {
            showLongitudeLatitudeDialog()
        }
        val markView = requireView().findViewById<ConfigItemView>(R.id.mark)
        setListener(markView, configData.markConfigBean) { setMarkContentData() }
        val lonAndLatView = requireView().findViewById<ConfigItemView>(R.id.longitudeLatitude)
        setLonAndLatClickListener(lonAndLatView, configData.lonAndLatConfigBean) { setLonAndLatData() }
        view.findViewById<ShapeButton>(R.id.saveBtn).setOnClickListener {
            save()
        }
    }

    override fun initConfig() {
        // With nothing stored under the key, the defaults turn the remark off and the coordinates
        // on, storing FORMAT_ONE's intValue as a decimal string for setLonAndLatData to parse
        // back.
        configData = getMarkerConfig("workAttendanceConfig", WorkAttendanceMarkerConfig::class.java) ?:
            WorkAttendanceMarkerConfig(
                ConfigItemBean(isOpen = false, title = "备        注"),
                ConfigItemBean(true, "经纬度", LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString())
            )
    }

    override fun setConfigData() {
        setMarkContentData()
        setLonAndLatData()
    }

    private fun setMarkContentData() {
        requireView().findViewById<ConfigItemView>(R.id.mark).setSwitchStatus(configData.markConfigBean.isOpen)
        requireView().findViewById<ConfigItemView>(R.id.mark).setTitle(configData.markConfigBean.title)
        val markView = requireView().findViewById<ConfigItemView>(R.id.mark)
        markView.setSwitchStatus(configData.markConfigBean.isOpen)
        // An empty remark shows placeholder text instead of a blank row.
        markView.setContent(if (configData.markConfigBean.content.isNotEmpty()) configData.markConfigBean.content else "未输入")
    }

    private fun setLonAndLatData() {
        val lonAndLatView = requireView().findViewById<ConfigItemView>(R.id.longitudeLatitude)
        lonAndLatView.setTitle(configData.lonAndLatConfigBean.title)
        lonAndLatView.setSwitchStatus(configData.lonAndLatConfigBean.isOpen)
        // content holds a format's intValue as text; toInt throws NumberFormatException if it is
        // anything but an integer string.
        lonAndLatView.setContent(getLongitudeLatitudeByFormat(configData.lonAndLatConfigBean.content.toInt()))
    }

    override fun updateLongitudeAndLatitudeFormat(longitudeAndLatitudeFormat: LongitudeAndLatitudeFormat) {
        // Picking a format also switches the item on, and storing intValue as a string keeps the
        // toInt round trip in setLonAndLatData valid.
        configData.lonAndLatConfigBean.isOpen = true
        configData.lonAndLatConfigBean.content = longitudeAndLatitudeFormat.intValue.toString()
        setLonAndLatData()
    }

    /**
     * Each ConfigItemBean backs one row; updateLongitudeAndLatitudeFormat edits its bean in place.
     */
    data class WorkAttendanceMarkerConfig(
        var markConfigBean: ConfigItemBean,
        var lonAndLatConfigBean: ConfigItemBean,
    ): BaseConfig()
}

/*
 * Shows and edits the settings of a construction-project watermark, one ConfigItemBean per row of
 * the form, and keeps those beans in a single ProjectConfig. initConfig loads the stored
 * ProjectConfig under the key "projectConfig", or builds defaults, and must run before the other
 * methods because configData is lateinit. initView attaches a listener to each row, and every
 * listener changes its bean and then redraws only that row through the matching set*Data method.
 * setConfigData redraws all rows from configData. Colour and address-format changes come back
 * through onActivityResult and updateAddressFormat and take the same redraw path.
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
import com.sybeza.widget.shapeview.ShapeButton

/**
 * Base-class hooks supply the layout, the storage key and the config object. The rest of the class
 * connects rows of that layout to fields of configData.
 */
class ProjectConfigFragment : BaseConfigFragment() {
    /**
     * Every row handler reads and writes this one object, and getConfig returns it as well.
     * Touching it before initConfig throws UninitializedPropertyAccessException.
     */
    private lateinit var configData: ProjectConfig

    override fun getLayoutId(): Int {
        return R.layout.fragment_project
    }

    /**
     * This string must stay equal to the key passed to getMarkerConfig in initConfig. If the two
     * differ, the stored config would not be found on load.
     */
    override fun getConfigKey(): String {
        return "projectConfig"
    }

    override fun getConfig(): ProjectConfig {
        return configData
    }

    /**
     * Falls back to defaults only when getMarkerConfig returns null, so a stored config replaces
     * the whole default set at once.
     */
    override fun initConfig() {
        // The defaults are passed by position, so their order must match the ProjectConfig
        // constructor. The fourth entry, for example, becomes lonAndLatConfigBean. Format rows
        // keep the enum's intValue as a string, and the colour row keeps a hex colour string.
        configData =
            getMarkerConfig<ProjectConfig>("projectConfig", ProjectConfig::class.java) ?: ProjectConfig(
            ConfigItemBean(false, "自定义文字"),
            ConfigItemBean(true, "工程名称", "工程记录"),
            ConfigItemBean(
                true,
                "位置",
                AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()
            ),
            ConfigItemBean(
                true,
                "经纬度",
                LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()
            ),
            ConfigItemBean(
                true, "时间", DateFormat.YEAR_WEEK_TIME.intValue.toString()
            ),
            ConfigItemBean(
                false, "天气", WeatherFormat.SIMPLE.intValue.toString()
            ),
            ConfigItemBean(false, "方位角"),
            ConfigItemBean(false, "海拔"),
            ConfigItemBean(false, "品牌图片"),
            ConfigItemBean(false, "透明水印"),
            ConfigItemBean(false, "施工区域"),
            ConfigItemBean(false, "施工内容"),
            ConfigItemBean(false, "施工负责人"),
            ConfigItemBean(false, "监理责任人"),
            ConfigItemBean(false, "建设单位"),
            ConfigItemBean(false, "监理单位"),
            ConfigItemBean(false, "施工单位"),
            ConfigItemBean(false, "设计单位"),
            ConfigItemBean(false, "勘察单位"),
            ConfigItemBean(false, "更改主题颜色", "#2F3BC3")
        )
        // Runs after both branches, so altitude text never comes from storage. It is refreshed
        // from the current location on each load, or set to "0" when no address bean or altitude
        // is available.
        configData.altitudeConfigBean.content = LocationHelper.currentAddressBean?.altitude?:"0"
    }

    /**
     * Looks rows up through requireView() rather than the view parameter, so it needs the
     * fragment's view to be attached already.
     */
    override fun initView(view: View) {
        // The brand row shows the fixed app logo drawable and has no listener in this method.
        requireView().findViewById<ConfigItemView>(R.id.config_brand_picture)
            .setImagePictureDrawable(R.mipmap.ic_logo, null)
        // The weather, time, address and longitude/latitude rows use format-aware helpers from the
        // base class. Each callback redraws only its own row once the helper has changed the bean.
        val configWeatherBean = configData.weatherConfigBean
        val weatherView = requireView().findViewById<ConfigItemView>(R.id.config_weather)
        setWeatherClickListener(weatherView, configWeatherBean) {
            setWeatherData()
        }
        val configTimeBean = configData.timeConfigBean
        val timeView = requireView().findViewById<ConfigItemView>(R.id.config_time)
        setTimeClickListener(timeView, configTimeBean) {
            setTimeData()
        }
        val configAddressBean = configData.addressConfigBean
        val locationView = requireView().findViewById<ConfigItemView>(R.id.config_location)
        setAddressClickListener(locationView, configAddressBean) {
            setLocationData()
        }
        val configLonAndLatBean = configData.lonAndLatConfigBean
        val lonAndLatView = requireView().findViewById<ConfigItemView>(R.id.config_lon_and_lat)
        setLonAndLatClickListener(lonAndLatView, configLonAndLatBean) {
            setLonLatData()
        }

        // Altitude and azimuth rows take only an on/off switch. The toggle sets isOpen and redraws
        // at once, with no text editing.
        requireView().findViewById<ConfigItemView>(R.id.config_altitude).setCheckedChangeListener {
            configData.altitudeConfigBean.isOpen = it
            setAltitudeData()
        }
        // Hides the right-hand arrow image, since these two rows open no further editor.
        requireView().findViewById<ConfigItemView>(R.id.config_altitude).setRightImgGone()
        requireView().findViewById<ConfigItemView>(R.id.config_degree).setRightImgGone()
        requireView().findViewById<ConfigItemView>(R.id.config_degree).setCheckedChangeListener {
            configData.degreeConfigBean.isOpen = it
            setDegreeData()
        }
        // The colour row is the last one in the form, so it drops its divider. It shows a colour
        // swatch in place of the right-hand image.
        requireView().findViewById<ConfigItemView>(R.id.config_update_color).setDividerGone()
        requireView().findViewById<ConfigItemView>(R.id.config_update_color)
            .setImgRightPictureVisible()
        requireView().findViewById<ConfigItemView>(R.id.config_update_color)
            .setCheckedChangeListener {
                configData.colorConfigBean.isOpen = it
                setColorData()
            }
        // Tapping the color row opens the picker with the current color preselected. The result
        // comes back through onActivityResult with code 1030.
        requireView().findViewById<ConfigItemView>(R.id.config_update_color).setOnClickListener {
            // activity?.apply does nothing if the fragment is detached, so a tap then opens no
            // picker.
            activity?.apply {
                val intent = Intent()
                intent.setClass(this, SetColorActivity::class.java)
                intent.putExtra("color", configData.colorConfigBean.content)
                // Request code 1030 must match the branch in onActivityResult, or the picked color
                // is ignored.
                startActivityFromFragment(
                    this@ProjectConfigFragment,
                    intent,
                    1030
                )
            }
        }
        // Saving goes through the base class. This fragment only keeps configData current for it.
        requireView().findViewById<ShapeButton>(R.id.btn_save).setOnClickListener {
            save()
        }
        // 自定义文字
        val customView = requireView().findViewById<ConfigItemView>(R.id.config_custom_text)
        // Plain text rows share the generic setListener helper. Each passes its own bean and
        // redraw function, so a row's view id, bean and set*Data method must stay paired.
        setListener(customView, configData.customConfigBean) {
            setCustomData()
        }
        // 工程名称
        val projectNameView = requireView().findViewById<ConfigItemView>(R.id.config_project_name)
        setListener(projectNameView, configData.projectNameConfigBean) {
            setProjectNameData()
        }
        // The construction-site row edits constructionAreaBean, not a field named after the site.
        val constructionSiteView = requireView().findViewById<ConfigItemView>(R.id.config_construction_site)
        setListener(constructionSiteView, configData.constructionAreaBean) {
            setConstructionSiteData()
        }
        val constructionContentView = requireView().findViewById<ConfigItemView>(R.id.config_construction_content)
        setListener(constructionContentView, configData.constructionContentBean) {
            setConstructionContentData()
        }
        val constructionOwnerView = requireView().findViewById<ConfigItemView>(R.id.config_construction_owner)
        setListener(constructionOwnerView, configData.constructionOwnerConfigBean) {
            setConstructionOwnerData()
        }
        val monitorOwnerView = requireView().findViewById<ConfigItemView>(R.id.config_monitor_owner)
        setListener(monitorOwnerView, configData.supervisorOwnerConfigBean) {
            setMonitorOwnerData()
        }
        val buildUnitView = requireView().findViewById<ConfigItemView>(R.id.config_build_unit)
        setListener(buildUnitView, configData.buildUnitConfigBean) {
            setBuildUnitData()
        }
        val managerUnitView = requireView().findViewById<ConfigItemView>(R.id.config_manager_unit)
        setListener(managerUnitView, configData.supervisorUnitConfigBean) {
            setManagerUnitData()
        }
        val constructionUnitView =
            requireView().findViewById<ConfigItemView>(R.id.config_construction_unit)
        setListener(constructionUnitView, configData.constructionUnitBean) {
            setConstructionUnitData()
        }
        val designUnitView = requireView().findViewById<ConfigItemView>(R.id.config_design_unit)
        setListener(designUnitView, configData.designUnitConfigBean) {
            setDesignUnitData()
        }

        val surveyUnitView = requireView().findViewById<ConfigItemView>(R.id.config_survey_unit)
        setListener(surveyUnitView, configData.surveyUnitConfigBean) {
            setSurveyUnitData()
        }
    }

    /**
     * Redraws every row from configData. Each call reads one bean and writes one view, so the
     * order of the calls does not matter.
     */
    override fun setConfigData() {
        setMonitorOwnerData()
        setBuildUnitData()
        setManagerUnitData()
        setConstructionUnitData()
        setDesignUnitData()
        setSurveyUnitData()

        setColorData()
        setCustomData()
        setProjectNameData()
        setLocationData()
        setLonLatData()
        setTimeData()
        setWeatherData()
        setDegreeData()
        setAltitudeData()

        setConstructionSiteData()
        setConstructionContentData()
        setConstructionOwnerData()
    }

    /**
     * Applies the generic row state first, then colours the swatch with the stored string, for
     * example "#2F3BC3".
     */
    private fun setColorData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_update_color)
        setConfigItemData(view, configData.colorConfigBean)
        requireView().findViewById<ConfigItemView>(R.id.config_update_color)
            .setImgRightPictureColor(configData.colorConfigBean.content)
    }

    private fun setSurveyUnitData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_survey_unit)
        setConfigItemData(view, configData.surveyUnitConfigBean)
    }

    private fun setDesignUnitData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_design_unit)
        setConfigItemData(view, configData.designUnitConfigBean)
    }

    private fun setConstructionUnitData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_construction_unit)
        setConfigItemData(view, configData.constructionUnitBean)
    }

    private fun setManagerUnitData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_manager_unit)
        setConfigItemData(view, configData.supervisorUnitConfigBean)
    }


    private fun setBuildUnitData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_build_unit)
        setConfigItemData(view, configData.buildUnitConfigBean)
    }

    private fun setMonitorOwnerData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_monitor_owner)
        setConfigItemData(view, configData.supervisorOwnerConfigBean)
    }

    private fun setConstructionContentData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_construction_content)
        setConfigItemData(view, configData.constructionContentBean)
    }

    private fun setConstructionOwnerData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_construction_owner)
        setConfigItemData(view, configData.constructionOwnerConfigBean)
    }

    private fun setCustomData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_custom_text)
        setConfigItemData(view, configData.customConfigBean)
    }

    private fun setProjectNameData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_project_name)
        setConfigItemData(view, configData.projectNameConfigBean)
    }

    /**
     * Location, longitude/latitude, time and weather go through format-specific renderers. Their
     * content holds a format number, not display text.
     */
    private fun setLocationData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_location)
        setAddressConfigItemData(view, configData.addressConfigBean)
    }

    private fun setLonLatData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_lon_and_lat)
        setLonAndLatConfigItemData(view, configData.lonAndLatConfigBean)
    }

    private fun setTimeData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_time)
        setTimeConfigItemData(view, configData.timeConfigBean)
    }

    private fun setWeatherData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_weather)
        setWeatherConfigItemData(view, configData.weatherConfigBean)
    }

    /**
     * Azimuth and altitude use the plain renderer. Altitude content is the value set in
     * initConfig.
     */
    private fun setDegreeData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_degree)
        setConfigItemData(view, configData.degreeConfigBean)
    }

    private fun setAltitudeData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_altitude)
        setConfigItemData(view, configData.altitudeConfigBean)
    }

    private fun setConstructionSiteData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.config_construction_site)
        setConfigItemData(view, configData.constructionAreaBean)
    }

    /**
     * Stores the chosen format as text, so format 2 becomes content "2". It then redraws the
     * location row only.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        configData.addressConfigBean.content = addressFormat.toString()
        setLocationData()
    }

    /**
     * Only request code 1030, from the colour row, is handled. Other codes fall through to the
     * base call with no local effect.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1030 -> {
                // A cancelled picker leaves both the colour and the switch unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    // A result with no "color" extra falls back to the same default colour used in
                    // initConfig.
                    val color = data?.getStringExtra("color") ?: "#2F3BC3"
                    configData.colorConfigBean.content = color
                    // Choosing a colour also turns the colour row on, even if it was switched off
                    // before.
                    configData.colorConfigBean.isOpen = true
                    setColorData()
                }
            }
        }
    }

    /**
     * Holds one ConfigItemBean per watermark field, each with its open flag and content. Because
     * it is a data class, equality and copy go through all twenty fields. getMarkerConfig rebuilds
     * this type from storage, so renaming or reordering fields affects both the default list in
     * initConfig and configs that are already stored.
     */
    data class ProjectConfig(
        var customConfigBean: ConfigItemBean,//自定义
        var projectNameConfigBean: ConfigItemBean,//工程名称
        var addressConfigBean: ConfigItemBean,//位置
        var lonAndLatConfigBean: ConfigItemBean,//经纬度
        var timeConfigBean: ConfigItemBean,//时间
        var weatherConfigBean: ConfigItemBean,//天气
        var degreeConfigBean: ConfigItemBean,//方位角
        var altitudeConfigBean: ConfigItemBean,//海拔
        var brandConfigBean: ConfigItemBean,//品牌图片
        var alphaConfigBean: ConfigItemBean,//透明水印
        var constructionAreaBean: ConfigItemBean,//施工区域
        var constructionContentBean: ConfigItemBean,//施工内容
        var constructionOwnerConfigBean: ConfigItemBean,//施工负责人
        var supervisorOwnerConfigBean: ConfigItemBean,//监理责任人
        var buildUnitConfigBean: ConfigItemBean,//建设单位
        var supervisorUnitConfigBean: ConfigItemBean,//监理单位
        var constructionUnitBean: ConfigItemBean,//施工单位
        var designUnitConfigBean: ConfigItemBean,//设计单位
        var surveyUnitConfigBean: ConfigItemBean,//勘察单位
        var colorConfigBean: ConfigItemBean,//主题颜色
    ) : BaseConfig()
}

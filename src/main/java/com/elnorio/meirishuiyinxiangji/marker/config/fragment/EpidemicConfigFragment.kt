/*
 * Edits the saved settings of one marker template that has six rows: work content, unit name,
 * time, address, operator and remark. It loads the stored config, or builds defaults if none is
 * stored, into configData. Each click or toggle handler changes one ConfigItemBean and then calls
 * the matching setXxxData method to redraw that row. The work-content row also drives four preset
 * text chips, and setTextSelect keeps their highlight in step with its content. getConfig reads a
 * lateinit field, so initConfig has to run before any view binding or handler touches it.
 */
package com.elnorio.meirishuiyinxiangji.marker.config.fragment

import android.view.View
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.config.widget.ConfigItemView
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.widget.CustomerContentDialog
import com.sybeza.util.getColorByString
import com.sybeza.widget.shapeview.ShapeButton

class EpidemicConfigFragment: BaseConfigFragment() {
    /**
     * Holds the live, editable copy of the config. Every handler mutates this object in place.
     * Reading it before initConfig assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var configData: EpidemicConfig

    /**
     * Groups one ConfigItemBean per row. For the time and address beans, content holds a format
     * enum's intValue as a string rather than display text.
     */
    data class EpidemicConfig(
        var workContentConfigBean: ConfigItemBean,
        var unitNameConfigBean: ConfigItemBean,//单位名称
        var timeConfigBean: ConfigItemBean,//时间
        var addressConfigBean: ConfigItemBean,//位置
        var operatorConfigBean: ConfigItemBean,//操作人
        var markConfigBean: ConfigItemBean,//备注
    ): BaseConfigFragment.BaseConfig()

    override fun getLayoutId(): Int {
        return R.layout.fragment_epidemic_config
    }

    override fun getConfigKey(): String {
        // The same key is passed to getMarkerConfig in initConfig, so changing it changes which
        // stored config is read back.
        return "epidemicConfig"
    }

    override fun getConfig(): EpidemicConfig {
        return configData
    }

    override fun initConfig() {
        // Defaults apply only when getMarkerConfig returns null. In the defaults only time and
        // address start switched on, with their formats stored as intValue strings. The four text
        // rows start off with empty content.
        configData = getMarkerConfig(getConfigKey(), EpidemicConfig::class.java) ?:
                EpidemicConfig(
                    workContentConfigBean = ConfigItemBean(false,"工作内容"),
                    unitNameConfigBean = ConfigItemBean(false,"单位名称"),
                    timeConfigBean = ConfigItemBean(true,"时间", DateFormat.YEAR_TIME.intValue.toString()),
                    addressConfigBean = ConfigItemBean(true,"位置", AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()),
                    operatorConfigBean = ConfigItemBean(false,"操作员"),
                    markConfigBean = ConfigItemBean(false,"备注"),
                )
    }

    override fun initView(view: View) {
        // The divider is hidden only on the work-content row.
        requireView().findViewById<ConfigItemView>(R.id.work_content).setDividerGone()
        // Tapping the row opens a dialog prefilled with the current content. The first callback
        // stores the text it receives and switches the row on. The second clears the content and
        // switches the row off. The third only redraws, leaving the bean unchanged.
        requireView().findViewById<ConfigItemView>(R.id.work_content).setOnClickListener {
            context?.let{
                CustomerContentDialog(it, getConfig().workContentConfigBean.title,{
                    getConfig().workContentConfigBean.isOpen = true
                    getConfig().workContentConfigBean.content = it
                    setWorkContentData()
                },{
                    getConfig().workContentConfigBean.isOpen = false
                    getConfig().workContentConfigBean.content = ""
                    setWorkContentData()
                },{
                    setWorkContentData()
                },sourceContent = getConfig().workContentConfigBean.content).show()
            }
        }
        // Switching on with content already present just re-enables the row. Switching on with
        // empty content opens the dialog instead, so the row is never marked open with nothing to
        // show. Switching off keeps the content, so turning the row back on restores the earlier
        // text.
        requireView().findViewById<ConfigItemView>(R.id.work_content).setCheckedChangeListener { isChecked ->
            if(isChecked){
                if(getConfig().workContentConfigBean.content.isNotEmpty()){
                    getConfig().workContentConfigBean.isOpen = true
                    setWorkContentData()
                }else{
                    context?.let{
                        CustomerContentDialog(it, getConfig().workContentConfigBean.title,{
                            getConfig().workContentConfigBean.isOpen = true
                            getConfig().workContentConfigBean.content = it
                            setWorkContentData()
                        },{
                            getConfig().workContentConfigBean.isOpen = false
                            getConfig().workContentConfigBean.content = ""
                            setWorkContentData()
                        },{
                            setWorkContentData()
                        },sourceContent = getConfig().workContentConfigBean.content).show()
                    }
                }
            }else{
                getConfig().workContentConfigBean.isOpen = false
                setWorkContentData()
            }
        }
        // Each of these base-class helpers receives the row view, the bean it edits, and the
        // redraw callback for that row.
        setListener(requireView().findViewById<ConfigItemView>(R.id.unit_name), getConfig().unitNameConfigBean,{
            setUnitNameData()
        })
        setListener(requireView().findViewById<ConfigItemView>(R.id.operator), getConfig().operatorConfigBean,{
            setOperatorData()
        })
        setListener(requireView().findViewById<ConfigItemView>(R.id.mark), getConfig().markConfigBean,{
            setMarkData()
        })
        setTimeClickListener(requireView().findViewById<ConfigItemView>(R.id.time), getConfig().timeConfigBean,{
            setTimeData()
        })
        setAddressClickListener(requireView().findViewById<ConfigItemView>(R.id.address), getConfig().addressConfigBean,{
            setAddressData()
        })
        // Each preset chip copies its own displayed text into the work content and switches the
        // row on. setTextSelect then highlights a chip only if that text exactly equals one of the
        // four strings it checks for.
        requireView().findViewById<TextView>(R.id.text1).setOnClickListener {
            getConfig().workContentConfigBean.content = requireView().findViewById<TextView>(R.id.text1).text.toString()
            getConfig().workContentConfigBean.isOpen = true
            setWorkContentData()
        }
        requireView().findViewById<TextView>(R.id.text2).setOnClickListener {
            getConfig().workContentConfigBean.content = requireView().findViewById<TextView>(R.id.text2).text.toString()
            getConfig().workContentConfigBean.isOpen = true
            setWorkContentData()
        }
        requireView().findViewById<TextView>(R.id.text3).setOnClickListener {
            getConfig().workContentConfigBean.content = requireView().findViewById<TextView>(R.id.text3).text.toString()
            getConfig().workContentConfigBean.isOpen = true
            setWorkContentData()
        }
        requireView().findViewById<TextView>(R.id.text4).setOnClickListener {
            getConfig().workContentConfigBean.content = requireView().findViewById<TextView>(R.id.text4).text.toString()
            getConfig().workContentConfigBean.isOpen = true
            setWorkContentData()
        }

        // Persisting is left to the base-class save(). This screen only edits configData in place.
        requireView().findViewById<ShapeButton>(R.id.btn_save).setOnClickListener {
            save()
        }
    }

    /**
     * Redraws every row from configData, for example after it has been loaded.
     */
    override fun setConfigData() {
        setWorkContentData()
        setUnitNameData()
        setTimeData()
        setAddressData()
        setOperatorData()
        setMarkData()
    }

    /**
     * Every change to the work content goes through this method, so the row and the chip highlight
     * never drift apart.
     */
    private fun setWorkContentData(){
        setConfigItemData(requireView().findViewById<ConfigItemView>(R.id.work_content), getConfig().workContentConfigBean)
        setTextSelect()
    }

    /**
     * All four chips are first reset to unselected with grey #999999 text. At most one is then
     * highlighted in white. Custom text typed into the dialog matches no case, so all chips stay
     * grey.
     */
    private fun setTextSelect(){
        requireView().findViewById<TextView>(R.id.text1).setSelected(false)
        requireView().findViewById<TextView>(R.id.text2).setSelected(false)
        requireView().findViewById<TextView>(R.id.text3).setSelected(false)
        requireView().findViewById<TextView>(R.id.text4).setSelected(false)
        requireView().findViewById<TextView>(R.id.text1).setTextColor("#999999".getColorByString())
        requireView().findViewById<TextView>(R.id.text2).setTextColor("#999999".getColorByString())
        requireView().findViewById<TextView>(R.id.text3).setTextColor("#999999".getColorByString())
        requireView().findViewById<TextView>(R.id.text4).setTextColor("#999999".getColorByString())
        // The mapping from content to chip is not in id order. For example, "体温测量" selects text1
        // and "人员登记" selects text4. If the chip labels in the layout change, these cases must
        // change with them.
        when(getConfig().workContentConfigBean.content){
            "人员登记" ->{
                requireView().findViewById<TextView>(R.id.text4).setSelected(true)
                requireView().findViewById<TextView>(R.id.text4).setTextColor("#FFFFFF".getColorByString())
            }
            "体温测量" ->{
                requireView().findViewById<TextView>(R.id.text1).setSelected(true)
                requireView().findViewById<TextView>(R.id.text1).setTextColor("#FFFFFF".getColorByString())
            }
            "日常消毒" ->{
                requireView().findViewById<TextView>(R.id.text3).setSelected(true)
                requireView().findViewById<TextView>(R.id.text3).setTextColor("#FFFFFF".getColorByString())
            }
            "环境消毒" ->{
                requireView().findViewById<TextView>(R.id.text2).setSelected(true)
                requireView().findViewById<TextView>(R.id.text2).setTextColor("#FFFFFF".getColorByString())
            }
        }
    }

    private fun setUnitNameData(){
        setConfigItemData(requireView().findViewById<ConfigItemView>(R.id.unit_name), getConfig().unitNameConfigBean)
    }

    private fun setTimeData(){
        setTimeConfigItemData(requireView().findViewById<ConfigItemView>(R.id.time), getConfig().timeConfigBean)
    }

    private fun setAddressData(){
        setAddressConfigItemData(requireView().findViewById<ConfigItemView>(R.id.address), getConfig().addressConfigBean)
    }

    private fun setOperatorData(){
        setConfigItemData(requireView().findViewById<ConfigItemView>(R.id.operator), getConfig().operatorConfigBean)
    }

    private fun setMarkData(){
        setConfigItemData(requireView().findViewById<ConfigItemView>(R.id.mark), getConfig().markConfigBean)
    }

    /**
     * Stores the chosen format with the same intValue-as-string encoding used by the defaults, so
     * an addressFormat of 3 becomes "3". It then redraws the address row.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        getConfig().addressConfigBean.content = addressFormat.toString()
        setAddressData()
    }
}

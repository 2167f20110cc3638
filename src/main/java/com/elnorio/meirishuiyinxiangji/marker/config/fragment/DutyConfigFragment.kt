/*
 * Edits the settings of a duty watermark: a work-content item, a location, a title and a remark.
 * All four live in one DutyConfig, which is loaded from stored marker config or built from
 * defaults and shown through ConfigItemView rows. Work content can be set in three ways: a
 * free-text dialog, the row's switch, or five preset text chips. Each path changes config in place
 * and then calls setWorkContentData, which redraws the row and highlights the chip whose text
 * matches. initConfig must run before initView, setConfigData or any click handler reads config.
 */
package com.elnorio.meirishuiyinxiangji.marker.config.fragment

import android.view.View
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.config.widget.ConfigItemView
import com.elnorio.meirishuiyinxiangji.marker.widget.CustomerContentDialog
import com.sybeza.util.getColorByString
import com.sybeza.widget.shapeview.ShapeButton

class DutyConfigFragment : BaseConfigFragment() {


    /**
     * The fields are var so the handlers can change the items in place. The same object is
     * returned by getConfig.
     */
    data class DutyConfig(
        var workContentConfigBean: ConfigItemBean,
        var addressConfigBean: ConfigItemBean,
        var titleConfigBean: ConfigItemBean,
        var markConfigBean: ConfigItemBean
    ) : BaseConfig()

    /**
     * Reading this before initConfig assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var config: DutyConfig

    override fun getLayoutId(): Int {
        return R.layout.fragment_duty_config
    }

    override fun getConfigKey(): String {
        // initConfig passes this key to getMarkerConfig to find the stored config.
        return "dutyConfig"
    }

    override fun getConfig(): DutyConfig {
        return config
    }

    override fun initConfig() {
        // This falls back to defaults when no stored config comes back. Only the location starts
        // switched on, and its content holds the AddressFormat as a decimal string, not display
        // text.
        config = getMarkerConfig(getConfigKey(), DutyConfig::class.java) ?: DutyConfig(
            workContentConfigBean = ConfigItemBean(false, "工作内容"),
            addressConfigBean = ConfigItemBean(
                true,
                "位置",
                AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()
            ),
            titleConfigBean = ConfigItemBean(false, "标题"),
            markConfigBean = ConfigItemBean(false, "备注")
        )

    }

    override fun initView(view: View) {
        requireView().findViewById<ConfigItemView>(R.id.work_content).setDividerGone()
        requireView().findViewById<ConfigItemView>(R.id.work_content).setOnClickListener {
            // When the fragment is detached, context is null and the click is ignored.
            val context = context ?: return@setOnClickListener
            // The first callback stores the entered text and switches the item on. The second
            // clears the text and switches it off. The third only redraws from config, so the row
            // shows the state that was kept unchanged.
            CustomerContentDialog(
                context, config.workContentConfigBean.title,
                {
                    config.workContentConfigBean.isOpen = true
                    config.workContentConfigBean.content = it
                    setWorkContentData()
                },
                {
                    config.workContentConfigBean.isOpen = false
                    config.workContentConfigBean.content = ""
                    setWorkContentData()
                },
                { setWorkContentData() }, sourceContent = config.workContentConfigBean.content
            ).show()

        }
        // Switching on with saved content enables it at once. Switching off keeps the content, so
        // switching on again restores the old text without a dialog.
        requireView().findViewById<ConfigItemView>(R.id.work_content).setCheckedChangeListener {
            if (it) {
                if (config.workContentConfigBean.content.isNotEmpty()) {
                    config.workContentConfigBean.isOpen = true
                    setWorkContentData()
                } else {
                    // No content yet: ask for it before switching on
                    val context = context ?: return@setCheckedChangeListener
                    // If this dialog ends through the redraw-only callback, isOpen stays false,
                    // and the redraw lets the row show it as off again.
                    CustomerContentDialog(
                        context, config.workContentConfigBean.title,
                        {
                            config.workContentConfigBean.isOpen = true
                            config.workContentConfigBean.content = it
                            setWorkContentData()
                        },
                        {
                            config.workContentConfigBean.isOpen = false
                            config.workContentConfigBean.content = ""
                            setWorkContentData()
                        },
                        { setWorkContentData() }, sourceContent = config.workContentConfigBean.content
                    ).show()

                }
            } else {
                // Content is kept on purpose, so it is still there if the item is switched back
                // on.
                config.workContentConfigBean.isOpen = false
                setWorkContentData()
            }
        }



        // The title and remark rows use the shared base-class handlers. Each lambda only redraws
        // its own row after the bean has been changed.
        setListener(requireView().findViewById(R.id.titleContent), config.titleConfigBean) {
            setTitleData()
        }
        setListener(requireView().findViewById(R.id.mark), config.markConfigBean) {
            setMarkData()
        }
        setAddressClickListener(requireView().findViewById(R.id.address), config.addressConfigBean) {
            setAddressData()
        }

        // Each preset chip copies its own visible text into the content and switches the item on.
        // The highlight is then chosen by matching that text in setTextSelect, so the chip labels
        // must equal the strings tested there.
        requireView().findViewById<TextView>(R.id.text1).setOnClickListener {
            config.workContentConfigBean.content =
                requireView().findViewById<TextView>(R.id.text1).text.toString()
            config.workContentConfigBean.isOpen = true
            setWorkContentData()
        }
        requireView().findViewById<TextView>(R.id.text2).setOnClickListener {
            config.workContentConfigBean.content =
                requireView().findViewById<TextView>(R.id.text2).text.toString()
            config.workContentConfigBean.isOpen = true
            setWorkContentData()
        }
        requireView().findViewById<TextView>(R.id.text3).setOnClickListener {
            config.workContentConfigBean.content =
                requireView().findViewById<TextView>(R.id.text3).text.toString()
            config.workContentConfigBean.isOpen = true
            setWorkContentData()
        }
        requireView().findViewById<TextView>(R.id.text4).setOnClickListener {
            config.workContentConfigBean.content =
                requireView().findViewById<TextView>(R.id.text4).text.toString()
            config.workContentConfigBean.isOpen = true
            setWorkContentData()
        }
        requireView().findViewById<TextView>(R.id.text5).setOnClickListener {
            config.workContentConfigBean.content =
                requireView().findViewById<TextView>(R.id.text5).text.toString()
            config.workContentConfigBean.isOpen = true
            setWorkContentData()
        }
        // Saving is delegated to the inherited save().
        requireView().findViewById<ShapeButton>(R.id.btn_save).setOnClickListener {
            save()
        }

    }

    /**
     * Refreshes every row from the current config.
     */
    override fun setConfigData() {
        setWorkContentData()
        setAddressData()
        setTitleData()
        setMarkData()
    }


    /**
     * Public, so it can be called from outside this class as well as from the handlers above. It
     * redraws the row and then recomputes which chip is highlighted.
     */
    fun setWorkContentData() {
        setConfigItemData(requireView().findViewById(R.id.work_content), config.workContentConfigBean)
        setTextSelect()
    }

    /**
     * First resets all five chips to unselected with grey text, so that at most one chip is
     * highlighted at a time.
     */
    private fun setTextSelect() {
        requireView().findViewById<TextView>(R.id.text1).isSelected = false
        requireView().findViewById<TextView>(R.id.text2).isSelected = false
        requireView().findViewById<TextView>(R.id.text3).isSelected = false
        requireView().findViewById<TextView>(R.id.text4).isSelected = false
        requireView().findViewById<TextView>(R.id.text5).isSelected = false

        requireView().findViewById<TextView>(R.id.text1)
            .setTextColor("#999999".getColorByString())
        requireView().findViewById<TextView>(R.id.text2)
            .setTextColor("#999999".getColorByString())
        requireView().findViewById<TextView>(R.id.text3)
            .setTextColor("#999999".getColorByString())
        requireView().findViewById<TextView>(R.id.text4)
            .setTextColor("#999999".getColorByString())
        requireView().findViewById<TextView>(R.id.text5)
            .setTextColor("#999999".getColorByString())

        // The match is on the exact string. For example, content equal to the third case selects
        // text3 with white text. Custom dialog text, an empty string or any other value leaves
        // every chip grey.
        when(config.workContentConfigBean.content){
            "治安巡逻" -> {
                requireView().findViewById<TextView>(R.id.text1).isSelected = true
                requireView().findViewById<TextView>(R.id.text1)
                    .setTextColor("#FFFFFF".getColorByString())
            }
            "交警执法" -> {
                requireView().findViewById<TextView>(R.id.text2).isSelected = true
                requireView().findViewById<TextView>(R.id.text2)
                    .setTextColor("#FFFFFF".getColorByString())
            }
            "综合执法" -> {
                requireView().findViewById<TextView>(R.id.text3).isSelected = true
                requireView().findViewById<TextView>(R.id.text3)
                    .setTextColor("#FFFFFF".getColorByString())
            }
            "市场监管" -> {
                requireView().findViewById<TextView>(R.id.text4).isSelected = true
                requireView().findViewById<TextView>(R.id.text4)
                    .setTextColor("#FFFFFF".getColorByString())
            }
            "武警执勤" -> {
                requireView().findViewById<TextView>(R.id.text5).isSelected = true
                requireView().findViewById<TextView>(R.id.text5)
                    .setTextColor("#FFFFFF".getColorByString())
            }
        }
    }

    /**
     * Uses the address variant of the row binding, which is separate from setConfigItemData.
     */
    private fun setAddressData() {
        setAddressConfigItemData(requireView().findViewById(R.id.address), config.addressConfigBean)
    }

    private fun setTitleData() {
        setConfigItemData(
            requireView().findViewById(R.id.titleContent),
            config.titleConfigBean
        )
    }

    private fun setMarkData() {
        setConfigItemData(requireView().findViewById(R.id.mark), config.markConfigBean)
    }

    /**
     * Stores the chosen format as its integer in string form, for example 2 becomes "2", in the
     * same form as the default built in initConfig.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        config.addressConfigBean.content = addressFormat.toString()
        setAddressData()

    }


}

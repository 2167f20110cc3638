/*
 * Edits the settings of a baby-birthday watermark. initConfig loads the saved BabyBirthdayConfig
 * under a fixed key, or builds defaults if none is saved. initView attaches each row to a dialog
 * or a base-class listener, and the set*Data helpers copy the current bean values back into their
 * rows. Every edit changes the shared config object in place and then redraws only the affected
 * row. initConfig must run before initView or setConfigData reads the lateinit field, and saving
 * is refused while the name is still the "xxx" placeholder.
 */
package com.elnorio.meirishuiyinxiangji.marker.config.fragment

import android.view.View
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.getDateByTime
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDate
import com.elnorio.meirishuiyinxiangji.marker.config.widget.ConfigItemView
import com.elnorio.meirishuiyinxiangji.marker.config.widget.LeftImgConfigItemView
import com.elnorio.meirishuiyinxiangji.marker.widget.CustomerContentDialog
import com.codbking.widget.DatePickDialog
import com.codbking.widget.bean.DateType
import com.sybeza.util.showToast
import com.sybeza.widget.shapeview.ShapeButton
import java.util.Date

class BabyBirthdayConfigFragment:BaseConfigFragment() {
    /**
     * Holds one ConfigItemBean per watermark row. The click handlers change these beans in place
     * rather than replacing them, so getConfig returns the latest edits.
     */
    data class BabyBirthdayConfig(
        var nameConfigBean: ConfigItemBean,
        var birthdayConfigBean: ConfigItemBean,
        var growthDiaryConfigBean: ConfigItemBean,
        var heightConfigBean: ConfigItemBean,
        var weightConfigBean: ConfigItemBean,
        var addressConfigBean: ConfigItemBean,
    ): BaseConfig()

    override fun getLayoutId(): Int {
        return R.layout.fragment_baby_birthday_config
    }

    /**
     * Assigned in initConfig; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var config: BabyBirthdayConfig

    override fun getConfigKey(): String {
        return "babyBirthdayConfig"
    }

    override fun getConfig(): BabyBirthdayConfig {
        return config
    }

    override fun initConfig() {
        // A config saved under "babyBirthdayConfig" wins. Otherwise name, birthday and growth
        // diary start with the flag true, and height, weight and address start with it false. The
        // birthday defaults to today as formatted by getTimeByDate. The address content stores the
        // format's intValue as a decimal string rather than readable text.
        config = getMarkerConfig(getConfigKey(), BabyBirthdayConfig::class.java) ?:
        BabyBirthdayConfig(
            nameConfigBean = ConfigItemBean(true,"宝宝名字","xxx"),
            birthdayConfigBean = ConfigItemBean(true,"生日", getTimeByDate(Date())),
            growthDiaryConfigBean = ConfigItemBean(true,"成长日记","宝贝愿你慢慢长大"),
            heightConfigBean = ConfigItemBean(false,"身高"),
            weightConfigBean = ConfigItemBean(false,"体重"),
            addressConfigBean =  ConfigItemBean(false,"位置",AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString())
        )
    }

    override fun initView(view: View) {
        requireView().findViewById<LeftImgConfigItemView>(R.id.baby_name).setLeftImgRes(R.drawable.ic_baby_name)
        requireView().findViewById<LeftImgConfigItemView>(R.id.birthday).setLeftImgRes(R.drawable.ic_birthday)
        val growthDiaryView = requireView().findViewById<ConfigItemView>(R.id.growth_diary)
        // If the diary text was cleared, it is reset to the default wish before the row is
        // redrawn, so this callback never leaves the content empty.
        setListener(growthDiaryView, config.growthDiaryConfigBean){
            if (config.growthDiaryConfigBean.content.isEmpty()){
                config.growthDiaryConfigBean.content = "宝贝愿你慢慢长大"
            }
            setGrowthData()
        }
        requireView().findViewById<LeftImgConfigItemView>(R.id.baby_name).
            setOnClickListener {
                context?.let {
                    val title = config.nameConfigBean.title
                    val contentDialog = CustomerContentDialog(it, title, {
                        // Typing the placeholder itself is rejected with a toast, and the stored
                        // name stays unchanged.
                        if ("xxx"==it){
                            showToast("请输入宝宝名字")
                            return@CustomerContentDialog
                        }
                        config.nameConfigBean.content = it
                        setNameData()
                    },{
                        // The second callback puts the placeholder back, which the save button
                        // then refuses until a real name is entered.
                        config.nameConfigBean.content = "xxx"
                        setNameData()
                    },{})
                    contentDialog.show()
                }
        }
        requireView().findViewById<LeftImgConfigItemView>(R.id.birthday).setOnClickListener {
            // The picker opens on the stored birthday, parsed back by getDateByTime, so
            // getTimeByDate and getDateByTime must use the same format. A confirmed date
            // overwrites the content and redraws only the birthday row.
            val birthdayDialog = DatePickDialog(context)
            //设置上下年分限制
            birthdayDialog.setYearLimt(10)
            //设置标题
            birthdayDialog.setTitle("选择生日")
            //设置类型
            birthdayDialog.setType( DateType.TYPE_YMD)
            //设置消息体的显示格式，日期格式
            birthdayDialog.setMessageFormat("yyyy-MM-dd")
            //设置初始日期
            birthdayDialog.setStartDate(getDateByTime(config.birthdayConfigBean.content))
            //设置选择回调
            birthdayDialog.setOnSureLisener {
                config.birthdayConfigBean.content = getTimeByDate(it)
                setBirthdayData()
            }
            //显示
            birthdayDialog.show()
        }
        val heightView = requireView().findViewById<ConfigItemView>(R.id.height)
        setListener(heightView,config.heightConfigBean){
            setHeightData()
        }
        val weightView = requireView().findViewById<ConfigItemView>(R.id.weight)
        setListener(weightView,config.weightConfigBean){
            setWeightData()
        }
        val addressView = requireView().findViewById<ConfigItemView>(R.id.address)
        // Address content is a format code, not free text, so it uses the address-specific
        // listener, and setAddressData redraws it through setAddressConfigItemData.
        setAddressClickListener(addressView, config.addressConfigBean){
            setAddressData()
        }

        requireView().findViewById<ShapeButton>(R.id.btn_save).setOnClickListener {
            // This repeats the name dialog's placeholder check, so a config whose name is still
            // "xxx" is never passed to save.
            if ("xxx"==config.nameConfigBean.content){
                showToast("请输入宝宝名字")
                return@setOnClickListener
            }
            save()
        }
    }

    /**
     * Redraws every row from config. Each helper looks up its view again with requireView, so this
     * throws if the fragment's view has not been created yet.
     */
    override fun setConfigData() {
        setNameData()
        setBirthdayData()
        setGrowthData()
        setHeightData()
        setWeightData()
        setAddressData()
    }

    private fun setNameData() {
        requireView().findViewById<LeftImgConfigItemView>(R.id.baby_name).setTitle(config.nameConfigBean.title)
        requireView().findViewById<LeftImgConfigItemView>(R.id.baby_name).setContent(config.nameConfigBean.content)
    }

    private fun setBirthdayData() {
        requireView().findViewById<LeftImgConfigItemView>(R.id.birthday).setTitle(config.birthdayConfigBean.title)
        requireView().findViewById<LeftImgConfigItemView>(R.id.birthday).setContent(config.birthdayConfigBean.content)
    }

    private fun setGrowthData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.growth_diary)
        setConfigItemData(view, config.growthDiaryConfigBean)
    }

    private fun setHeightData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.height)
        setConfigItemData(view, config.heightConfigBean)
    }
    private fun setWeightData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.weight)
        setConfigItemData(view, config.weightConfigBean)
    }
    private fun setAddressData() {
        val view = requireView().findViewById<ConfigItemView>(R.id.address)
        setAddressConfigItemData(view, config.addressConfigBean)
    }

    override fun updateAddressFormat(addressFormat: Int) {
        // Stores the format as its decimal string, the same encoding initConfig uses for the
        // default. For example, format 3 is stored as "3". It then redraws the address row.
        config.addressConfigBean.content = addressFormat.toString()
        setAddressData()
    }

}

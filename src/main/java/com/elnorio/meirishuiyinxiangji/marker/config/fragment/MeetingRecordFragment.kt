/*
 * Edits the meeting-record watermark settings. initConfig loads a saved MeetingConfig under a
 * fixed key, or builds defaults when none is found. initView binds each ConfigItemView to one
 * ConfigItemBean and wires the save button to save(). Each row's callback re-renders only that row
 * from its bean, while setConfigData renders all seven. meetingConfig must be set by initConfig
 * before initView, setConfigData or updateAddressFormat runs, since all of them read it.
 */
package com.elnorio.meirishuiyinxiangji.marker.config.fragment

import android.view.View
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.config.widget.ConfigItemView
import com.sybeza.widget.shapeview.ShapeButton

class MeetingRecordFragment : BaseConfigFragment() {

    /**
     * Holds one bean per settings row. The beans are changed in place by the row listeners and by
     * updateAddressFormat, so the fragment keeps one shared instance rather than copies.
     */
    data class MeetingConfig(
        var meetingNameConfigBean: ConfigItemBean,
        var timeConfigBean: ConfigItemBean,
        var addressConfigBean: ConfigItemBean,
        var anchorConfigBean: ConfigItemBean,
        var userConfigBean: ConfigItemBean,
        var userNumConfigBean: ConfigItemBean,
        var markConfigBean: ConfigItemBean,
    ) : BaseConfig()

    /**
     * Reading this before initConfig assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var meetingConfig: MeetingConfig

    override fun getLayoutId(): Int {
        return R.layout.fragment_meeting_record
    }

    /**
     * initConfig looks up the stored config with this key, so it has to match the key the settings
     * were stored under.
     */
    override fun getConfigKey(): String {
        return "meetingRecordConfig"
    }

    override fun getConfig(): MeetingConfig {
        return meetingConfig
    }

    override fun initConfig() {
        // When getMarkerConfig returns null, the first three rows start switched on and the other
        // four start off. The time and address beans keep an enum's intValue as a string, not
        // display text, and their render methods parse it back with toInt.
        meetingConfig = getMarkerConfig(getConfigKey(), MeetingConfig::class.java)
            ?: MeetingConfig(
                meetingNameConfigBean = ConfigItemBean(true, "会议名称", "会议记录"),
                timeConfigBean = ConfigItemBean(
                    true,
                    "时间",
                    DateFormat.YEAR_TIME.intValue.toString()
                ),
                addressConfigBean = ConfigItemBean(
                    true,
                    "位置",
                    AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()
                ),
                anchorConfigBean = ConfigItemBean(false, "主持人"),
                userConfigBean = ConfigItemBean(false, "与会人员"),
                userNumConfigBean = ConfigItemBean(false, "与会人数"),
                markConfigBean = ConfigItemBean(false, "备注"),
            )
    }

    override fun initView(view: View) {
        // The trailing lambda re-renders only this row from its bean once the helper has handled
        // the interaction.
        setListener(requireView().findViewById<ConfigItemView>(R.id.meetingName), meetingConfig.meetingNameConfigBean) {
            setMeetingNameData()
        }
        // The time and address rows store a format code rather than free text, so they go through
        // their own click helpers instead of setListener.
        setTimeClickListener(requireView().findViewById<ConfigItemView>(R.id.time),
            meetingConfig.timeConfigBean
        ) {
            setTimeData()
        }
        setAddressClickListener(requireView().findViewById<ConfigItemView>(R.id.address),
            meetingConfig.addressConfigBean
        ) {
            setAddressData()
        }
        setListener(requireView().findViewById<ConfigItemView>(R.id.anchor), meetingConfig.anchorConfigBean) {
            setAnchorData()
        }
        setListener(requireView().findViewById<ConfigItemView>(R.id.users), meetingConfig.userConfigBean) {
            setUsersData()
        }
        setListener(requireView().findViewById<ConfigItemView>(R.id.userNum), meetingConfig.userNumConfigBean) {
            setUserNumData()
        }
        setListener(requireView().findViewById<ConfigItemView>(R.id.mark), meetingConfig.markConfigBean) {
            setMarkData()
        }
        requireView().findViewById<ShapeButton>(R.id.btn_save).setOnClickListener {
            save()
        }
    }

    /**
     * Renders every row from the current meetingConfig, for example after it has been loaded or
     * reset.
     */
    override fun setConfigData() {
        setMeetingNameData()
        setTimeData()
        setAddressData()
        setAnchorData()
        setUsersData()
        setUserNumData()
        setMarkData()
    }

    private fun setMeetingNameData() {
        requireView().findViewById<ConfigItemView>(R.id.meetingName).run {
            setTitle(meetingConfig.meetingNameConfigBean.title)
            setSwitchStatus(meetingConfig.meetingNameConfigBean.isOpen)
            setContent(meetingConfig.meetingNameConfigBean.content)
        }
    }

    private fun setTimeData() {
        requireView().findViewById<ConfigItemView>(R.id.time).run {
            setTitle(meetingConfig.timeConfigBean.title)
            setSwitchStatus(meetingConfig.timeConfigBean.isOpen)
            // The !! throws if content is null, and toInt throws NumberFormatException for a
            // non-numeric string. With the defaults, the string form of
            // DateFormat.YEAR_TIME.intValue is parsed back to that Int, and getTimeByDateFormat
            // turns it into the text shown.
            setContent(getTimeByDateFormat(meetingConfig.timeConfigBean.content!!.toInt()))
        }
    }

    private fun setAddressData() {
        requireView().findViewById<ConfigItemView>(R.id.address).run {
            setTitle(meetingConfig.addressConfigBean.title)
            setSwitchStatus(meetingConfig.addressConfigBean.isOpen)
            // Same parsing as the time row: the stored code string is converted to Int, and
            // getAddressByFormat returns the text to display.
            setContent(getAddressByFormat(meetingConfig.addressConfigBean.content!!.toInt()))
        }
    }

    private fun setAnchorData() {
        requireView().findViewById<ConfigItemView>(R.id.anchor).run {
            setTitle(meetingConfig.anchorConfigBean.title)
            setSwitchStatus(meetingConfig.anchorConfigBean.isOpen)
            // When the switch is off, only the view shows the fixed placeholder. The bean's
            // content is left untouched, so switching the row back on shows the earlier text
            // again.
            setContent(if (meetingConfig.anchorConfigBean.isOpen) meetingConfig.anchorConfigBean.content else "已隐藏")
        }
    }

    private fun setUsersData() {
        requireView().findViewById<ConfigItemView>(R.id.users).run {
            setTitle(meetingConfig.userConfigBean.title)
            setSwitchStatus(meetingConfig.userConfigBean.isOpen)
            setContent(if (meetingConfig.userConfigBean.isOpen) meetingConfig.userConfigBean.content else "已隐藏")
        }
    }

    private fun setUserNumData() {
        requireView().findViewById<ConfigItemView>(R.id.userNum).run {
            setTitle(meetingConfig.userNumConfigBean.title)
            setSwitchStatus(meetingConfig.userNumConfigBean.isOpen)
            setContent(if (meetingConfig.userNumConfigBean.isOpen) meetingConfig.userNumConfigBean.content else "已隐藏")
        }
    }

    private fun setMarkData() {
        requireView().findViewById<ConfigItemView>(R.id.mark).run {
            setTitle(meetingConfig.markConfigBean.title)
            setSwitchStatus(meetingConfig.markConfigBean.isOpen)
            setContent(if (meetingConfig.markConfigBean.isOpen) meetingConfig.markConfigBean.content else "已隐藏")
        }
    }

    /**
     * Stores the new code as a string, the same form the defaults use, so that setAddressData's
     * toInt can read it. The address row is then refreshed at once.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        meetingConfig.addressConfigBean.content = addressFormat.toString()
        setAddressData()
    }
}

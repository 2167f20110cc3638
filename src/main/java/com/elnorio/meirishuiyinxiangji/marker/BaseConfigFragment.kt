/*
 * Base for fragments that edit one saved marker configuration. The view lifecycle runs subclass
 * hooks to load the config, bind it and wire the views, and save() stores it under getConfigKey()
 * and closes the host activity with RESULT_OK. Each settings row is a ConfigItemView paired with a
 * ConfigItemBean. The set*Listener helpers change the bean's isOpen and content from switch
 * toggles and dialogs, then run the caller's callback, and the set*ConfigItemData helpers draw a
 * bean back onto its view. Format choices are kept in content as the decimal string of a format's
 * intValue, and are parsed back to Int only while the item is open.
 */
package com.elnorio.meirishuiyinxiangji.marker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.elnorio.meirishuiyinxiangji.location.LocationActivity
import com.elnorio.meirishuiyinxiangji.marker.config.widget.ConfigItemView
import com.elnorio.meirishuiyinxiangji.marker.widget.CustomerContentDialog
import com.elnorio.meirishuiyinxiangji.marker.widget.SelectDateFormatDialog
import com.elnorio.meirishuiyinxiangji.marker.widget.SelectLonAndLatFormatDialog
import com.elnorio.meirishuiyinxiangji.marker.widget.SelectWeatherFormatDialog
import com.sybeza.util.launchActivityForResult

abstract class BaseConfigFragment : Fragment() {

    /**
     * Empty open type: getConfig returns it and saveMarkerConfig receives it, and it is open so
     * concrete configs can extend it.
     */
    open class BaseConfig

    abstract fun getConfigKey(): String

    abstract fun initConfig()

    abstract fun getLayoutId(): Int

    abstract fun getConfig(): BaseConfig

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * initConfig runs before setConfigData and initView, so both can read whatever initConfig
     * prepares; all three run again each time the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initConfig()
        setConfigData()
        initView(view)
    }

    abstract fun initView(view: View)

    abstract fun setConfigData()

    /**
     * Built once, on first access. If context is null at that moment, the lazy value is null and
     * stays null, so showLongitudeLatitudeDialog then shows nothing. A picked format goes to
     * updateLongitudeAndLatitudeFormat.
     */
    private val selectLongitudeLatitudeDialog: SelectLonAndLatFormatDialog? by lazy {
        context?.let {
            SelectLonAndLatFormatDialog(it) { longitudeLatitudeFormat ->
                updateLongitudeAndLatitudeFormat(longitudeLatitudeFormat)
            }
        }
    }

    open fun updateLongitudeAndLatitudeFormat(longitudeAndLatitudeFormat: LongitudeAndLatitudeFormat) {

    }

    open fun updateDateFormat(dateFormat: DateFormat) {

    }


    fun showLongitudeLatitudeDialog() {
        selectLongitudeLatitudeDialog?.show()
    }

    /**
     * Saves before setting the result and finishing, so RESULT_OK is set only after
     * saveMarkerConfig returns; with no attached activity, only the save happens.
     */
    fun save() {
        saveMarkerConfig(getConfigKey(), getConfig())
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * Wires a free-text item: tapping the row opens the content dialog, toggling the switch goes
     * through setCheckListener, and callback runs after each change to the bean.
     */
    fun setListener(configItemView: ConfigItemView, configItemBean: ConfigItemBean, callback: () -> Unit) {
        configItemView.setOnClickListener {
            showClickCustomDialog(configItemView, configItemBean, callback)
        }

        setCheckListener(configItemView, configItemBean, callback)
    }

    /**
     * Turning the switch on hands the decision to a dialog, while turning it off only clears
     * isOpen and keeps content. The listener is detached while callback runs, so a switch change
     * made during callback cannot re-enter here, and recursion reinstalls it with the same
     * arguments.
     */
    private fun setCheckListener(configItemView: ConfigItemView, configItemBean: ConfigItemBean, callback: () -> Unit) {
        configItemView.setCheckedChangeListener { isChecked ->
            if (isChecked) {
                showSwitchChangeCustomDialog(configItemBean, callback)
            } else {
                configItemBean.isOpen = false
                configItemView.setCheckedChangeListener(null)
                callback()
                setCheckListener(configItemView, configItemBean, callback)
            }
        }
    }

    /**
     * The first dialog action stores the entered text and turns the item on, the second turns it
     * off and empties content, and the third leaves the bean as it was. Each detaches the switch
     * listener around callback and then reattaches it.
     */
    private fun showClickCustomDialog(configItemView: ConfigItemView, configItemBean: ConfigItemBean, callback: () -> Unit) {
        context?.let {
            CustomerContentDialog(it, configItemBean.title, { inputContent ->
                configItemBean.isOpen = true
                configItemBean.content = inputContent
                configItemView.setCheckedChangeListener(null)
                callback()
                setCheckListener(configItemView, configItemBean, callback)
            }, {
                //关闭了开关
                configItemBean.isOpen = false
                configItemBean.content = ""
                configItemView.setCheckedChangeListener(null)
                callback()
                setCheckListener(configItemView, configItemBean, callback)
            }, {
                //取消了点击但是开关处于开状态
                configItemView.setCheckedChangeListener(null)
                callback()
                setCheckListener(configItemView, configItemBean, callback)
            }, sourceContent = configItemBean.content

            ).show()
        }
    }

    /**
     * Reached only from the switch being turned on. So here the third action turns the item back
     * off and empties content instead of leaving the bean alone.
     */
    private fun showSwitchChangeCustomDialog(configItemBean: ConfigItemBean, callback: () -> Unit) {
        context?.let {
            CustomerContentDialog(it, configItemBean.title, { inputContent ->
                configItemBean.isOpen = true
                configItemBean.content = inputContent
                callback()
            }, {
                //关闭了开关
                configItemBean.isOpen = false
                configItemBean.content = ""
                callback()
            }, {
                //取消了点击但是开关处于开状态
                configItemBean.isOpen = false
                configItemBean.content = ""
                callback()
            }, sourceContent = configItemBean.content

            ).show()
        }
    }

    /**
     * Picking a format stores its intValue as a decimal string and turns the item on. For example,
     * a format with intValue 3 is stored as "3" and later parsed back to 3 by
     * setTimeConfigItemData. The switch alone flips only isOpen and keeps the stored format.
     */
    fun setTimeClickListener(configItemView: ConfigItemView, configItemBean: ConfigItemBean, callback: () -> Unit) {
        configItemView.setOnClickListener {
            context?.let {
                SelectDateFormatDialog(it) { dateFormat ->
                    configItemBean.content = dateFormat.intValue.toString()
                    configItemBean.isOpen = true
                    callback()
                }.show()
            }
        }

        configItemView.setCheckedChangeListener {
            configItemBean.isOpen = it
            callback()
        }
    }

    /**
     * Same pattern as setTimeClickListener, for weather formats; setWeatherConfigItemData reads
     * the stored string back.
     */
    fun setWeatherClickListener(configItemView: ConfigItemView, configItemBean: ConfigItemBean, callback: () -> Unit) {
        configItemView.setOnClickListener {
            context?.let {
                SelectWeatherFormatDialog(it) { weatherFormat ->
                    configItemBean.content = weatherFormat.intValue.toString()
                    configItemBean.isOpen = true
                    callback()
                }.show()
            }
        }

        configItemView.setCheckedChangeListener {
            configItemBean.isOpen = it
            callback()
        }
    }

    /**
     * Same pattern for coordinate formats. A new dialog is built on each tap, and its choice goes
     * only into the bean, not to updateLongitudeAndLatitudeFormat.
     */
    fun setLonAndLatClickListener(configItemView: ConfigItemView, configItemBean: ConfigItemBean, callback: () -> Unit) {
        configItemView.setOnClickListener {
            context?.let {
                SelectLonAndLatFormatDialog(it) { lonAndLatFormat ->
                    configItemBean.content = lonAndLatFormat.intValue.toString()
                    configItemBean.isOpen = true
                    callback()
                }.show()
            }

        }

        configItemView.setCheckedChangeListener {
            configItemBean.isOpen = it
            callback()
        }
    }

    fun setAddressClickListener(configItemView: ConfigItemView, configItemBean: ConfigItemBean, callback: () -> Unit) {

        configItemView.setCheckedChangeListener {
            configItemBean.isOpen = it
            callback()
        }

        configItemView.setOnClickListener {
            activity?.apply {
                // Starts LocationActivity for a result with request code 1029; the picked address
                // format comes back later through onActivityResult, not through this listener.
                launchActivityForResult(this, LocationActivity::class.java, 1029)
            }
        }
    }

    fun setConfigItemData(configItemView: ConfigItemView, configItemBean: ConfigItemBean) {
        with(configItemView) {
            setTitle(configItemBean.title)
            setSwitchStatus(configItemBean.isOpen)
            // Content is shown as stored, so this suits items that hold free text rather than a
            // format code.
            setContent(if (configItemBean.isOpen) configItemBean.content else "已隐藏")
        }
    }

    fun setTimeConfigItemData(configItemView: ConfigItemView, configItemBean: ConfigItemBean) {
        with(configItemView) {
            setTitle(configItemBean.title)
            setSwitchStatus(configItemBean.isOpen)
            // Content is parsed only while the item is open, so a closed item may hold an empty
            // string. An open item must hold a decimal integer, or parseInt throws
            // NumberFormatException.
            setContent(
                    if (configItemBean.isOpen) getTimeByDateFormat(Integer.parseInt(configItemBean.content)) else "已隐藏"
            )
        }
    }

    fun setAddressConfigItemData(configItemView: ConfigItemView, configItemBean: ConfigItemBean) {
        with(configItemView) {
            setTitle(configItemBean.title)
            setSwitchStatus(configItemBean.isOpen)
            // Same parse rule as setTimeConfigItemData: the content is parsed only while the item
            // is open.
            setContent(
                    if (configItemBean.isOpen) getAddressByFormat(Integer.parseInt(configItemBean.content)) else "已隐藏"
            )
        }
    }

    fun setWeatherConfigItemData(configItemView: ConfigItemView, configItemBean: ConfigItemBean) {
        with(configItemView) {
            setTitle(configItemBean.title)
            setSwitchStatus(configItemBean.isOpen)
            setContent(
                    if (configItemBean.isOpen) getWeatherByFormat(Integer.parseInt(configItemBean.content)) else "已隐藏"
            )
        }
    }

    fun setLonAndLatConfigItemData(configItemView: ConfigItemView, configItemBean: ConfigItemBean) {
        with(configItemView) {
            setTitle(configItemBean.title)
            setSwitchStatus(configItemBean.isOpen)
            setContent(
                    if (configItemBean.isOpen) getLongitudeLatitudeByFormat(Integer.parseInt(configItemBean.content)) else "已隐藏"
            )
        }
    }

    /**
     * requestCode and resultCode are ignored, so any returned Intent with an addressType extra is
     * accepted. -1 is the default for a missing extra and means no choice; any other value is
     * raised by one, so addressType 0 reaches updateAddressFormat as 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.apply {
            val addressType = getIntExtra("addressType", -1)
            if (-1 != addressType) {
                updateAddressFormat(addressType + 1)
            }
        }
    }

    /**
     * Empty default hook; it receives addressType + 1 from onActivityResult.
     */
    open fun updateAddressFormat(addressFormat: Int) {
        //不同地理位置选项
    }
}

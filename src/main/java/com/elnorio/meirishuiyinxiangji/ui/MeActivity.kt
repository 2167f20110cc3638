/*
 * An account and settings screen that shows the user's login state, profile and VIP badge, and
 * keeps four on/off settings in step with their stored values. On start it fills the views, then
 * attaches listeners, then observes account info from the view model. Taps go to the login screen
 * when the user is logged out; otherwise they open the target screen. Login and profile-edit
 * screens are started for a result, and onActivityResult reloads the account info or resets the
 * header to its logged-out look.
 */
package com.elnorio.meirishuiyinxiangji.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.util.changeOpenOfficeWater
import com.elnorio.meirishuiyinxiangji.util.changeOpenTakePhotoVoice
import com.elnorio.meirishuiyinxiangji.util.changeSaveNoWaterPic
import com.elnorio.meirishuiyinxiangji.util.changeSelfPortrait
import com.elnorio.meirishuiyinxiangji.util.gotoPermissionSetting
import com.elnorio.meirishuiyinxiangji.util.isOpenOfficeWater
import com.elnorio.meirishuiyinxiangji.util.isOpenTakePhotoVoice
import com.elnorio.meirishuiyinxiangji.util.isSaveNoWaterPic
import com.elnorio.meirishuiyinxiangji.util.isSelfPortrait
import com.elnorio.meirishuiyinxiangji.widget.CommonToolbar
import com.evvilio.ElnorioBaseActivity
import com.evvilio.ElnorioViewModel
import com.evvilio.activity.AboutUsActivity
import com.evvilio.activity.HelpAndFeedbackOptionActivity
import com.evvilio.haveLogin
import com.evvilio.http.UserAccountInfoResBean
import com.evvilio.isVip
import com.sybeza.util.getColorRes
import com.sybeza.util.launchActivity
import com.sybeza.util.launchActivityForResult
import com.sybeza.util.loadLocalImageCircle
import com.sybeza.util.loadNetImageCircle
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_me.*

class MeActivity : ElnorioBaseActivity<ElnorioViewModel>() {

    // Request codes that tell onActivityResult which screen returned. They must stay distinct.
    companion object {
        const val LOGIN_REQUEST_CODE = 1000
        const val UPDATE_USER_INFO_CODE = 1001
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_me
    }

    // getAccountInfo may be called before initObserver registers. LiveData still hands the latest
    // value to an observer once it becomes active.
    override fun initView() {
        super.initView()
        // Makes the status bar fully transparent (alpha 0) with no view offset, so the header
        // shows behind it.
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        initToolBar()
        initViewData()
        initListener()
        initObserver()
    }

    private fun initToolBar() {
        toolbar.setTitle("菜单")
        toolbar.setDividerGone()
        // Tints the back icon white to match the white title set below.
        image_tool_bar_back.drawable.setTint(getColorRes(R.color.colorWhite))
        toolbar.setTitleColor(R.color.colorWhite)
    }

    // A logged-out user gets the login prompt with no network call. A logged-in user's name and
    // head are filled later by the observer in initObserver.
    private fun initViewData() {
        setVipStatus()
        if (haveLogin().not()) {
            textName.setText(R.string.click_login)
        } else {
            viewModel.getAccountInfo()
        }
        // These switches are set before initListener attaches their listeners, so the initial
        // values are not written back as changes.
        switchSaveNoWatermarkPic.isChecked = isSaveNoWaterPic()
        switchSelfPortrait.isChecked = isSelfPortrait()
        switchTakePhotoVoice.isChecked = isOpenTakePhotoVoice()
        switchOfficeWater.isChecked = isOpenOfficeWater()
    }

    private fun initListener() {
        // Logged-out taps start login for a result. A successful login then triggers a fresh
        // account fetch in onActivityResult.
        image_vip_banner.setOnClickListener {
            if (haveLogin()) {
                launchActivity(this, VipActivity::class.java)
            } else {
                launchActivityForResult(this, LoginActivity::class.java, LOGIN_REQUEST_CODE)
            }
        }
        // Each toggle writes its setting straight away; there is no separate save step.
        switchSaveNoWatermarkPic.setOnCheckedChangeListener { buttonView, isChecked ->
            changeSaveNoWaterPic(isChecked)
        }
        switchSelfPortrait.setOnCheckedChangeListener { buttonView, isChecked ->
            changeSelfPortrait(isChecked)
        }
        switchTakePhotoVoice.setOnCheckedChangeListener { buttonView, isChecked ->
            changeOpenTakePhotoVoice(isChecked)
        }
        switchOfficeWater.setOnCheckedChangeListener { buttonView, isChecked ->
            changeOpenOfficeWater(isChecked)
        }
        textAboutOur.setOnClickListener {
            launchActivity(this, AboutUsActivity::class.java)
        }
        textHelpAndFeedback.setOnClickListener {
            if (haveLogin()) {
                launchActivity(this, HelpAndFeedbackOptionActivity::class.java)
            } else {
                launchActivityForResult(this, LoginActivity::class.java, LOGIN_REQUEST_CODE)
            }
        }
        // The name and the head image behave the same: login when logged out, otherwise the
        // profile screen.
        textName.setOnClickListener {
            if (haveLogin().not()) {
                launchActivityForResult(this, LoginActivity::class.java, LOGIN_REQUEST_CODE)
            } else {
                launchActivityForResult(this, UserInfoActivity::class.java, UPDATE_USER_INFO_CODE)
            }
        }
        imgHead.setOnClickListener {
            if (haveLogin()) {
                launchActivityForResult(this, UserInfoActivity::class.java, UPDATE_USER_INFO_CODE)
            } else {
                launchActivityForResult(this, LoginActivity::class.java, LOGIN_REQUEST_CODE)
            }
        }
        text_setting.setOnClickListener {
            gotoPermissionSetting()
        }
    }

    private fun initObserver() {
        // Runs on each account-info load. The VIP badge is re-checked here so that it reflects the
        // login just fetched.
        viewModel.loginAccountInfoLiveData.observe(this, Observer { infoResponse ->
            textName.text = infoResponse.nickname
            imgHead.loadNetImageCircle(infoResponse.headImg, R.drawable.ic_me_default_head, R.drawable.ic_me_default_head)
            setVipStatus()
        })
    }

    private fun setVipStatus() {
        // The VIP banner stays visible either way; only the head badge depends on VIP status
        if (isVip()) {
            image_vip_banner.visibility = View.VISIBLE
            imgHeadTop.visibility = View.VISIBLE
        } else {
            image_vip_banner.visibility = View.VISIBLE
            imgHeadTop.visibility = View.GONE
        }
    }

    // Only RESULT_OK is handled; a cancelled return leaves the screen as it was.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                LOGIN_REQUEST_CODE -> {
                    viewModel.getAccountInfo()
                }
                UPDATE_USER_INFO_CODE -> {
                    // The user may no longer be logged in after the profile screen, so the login
                    // state is checked again. If logged out, the name, VIP badge and head are
                    // reset to their logged-out forms, with the default head drawable as fallback.
                    if (haveLogin()) {
                        viewModel.getAccountInfo()
                    } else {
                        textName.setText(R.string.click_login)
                        setVipStatus()
                        imgHead.loadLocalImageCircle(
                            "",
                            R.drawable.ic_me_default_head,
                            R.drawable.ic_me_default_head
                        )
                    }
                }
            }
        }
    }

}

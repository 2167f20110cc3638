/*
 * Shows the logged-in account's avatar, nickname and mobile number, and offers three actions: edit
 * the nickname on a separate screen, pick one gallery image to upload as the new avatar, or log
 * out after a confirmation dialog. initView sets up the toolbar, fills the fields from
 * getLoginAccountInfo, attaches click listeners and subscribes to the view model. The isUpdate
 * flag is set by either the nickname result or a successful avatar upload. It is read on toolbar
 * back, so the caller gets RESULT_OK only when something changed. A successful logout also returns
 * RESULT_OK and closes the screen.
 */
package com.elnorio.meirishuiyinxiangji.ui

import android.app.Activity
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.util.CoilEngine
import com.evvilio.ElnorioBaseActivity
import com.evvilio.ElnorioConfig
import com.evvilio.ElnorioViewModel
import com.evvilio.dialog.ConfirmHorizontalDialog
import com.evvilio.getLoginAccountInfo
import com.sybeza.util.launchActivityForResult
import com.sybeza.util.loadNetImageCircle
import com.sybeza.util.logInfo
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import kotlinx.android.synthetic.main.activity_user_info.*

class UserInfoActivity : ElnorioBaseActivity<ElnorioViewModel>() {

    // Becomes true after a nickname change comes back OK or updateUserInfoLiveData emits true, and
    // is never reset while the screen lives.
    private var isUpdate = false

    // Created on the first tap of the quit button and reused after that; confirming only calls
    // viewModel.quitLogin, and the screen closes later in the quitLoginLiveData observer.
    private val quitDialog: ConfirmHorizontalDialog by lazy {
        ConfirmHorizontalDialog(
            this,
            getString(R.string.quit_login),
            getString(R.string.text_quit_content),
            getString(R.string.cancel),
            getString(R.string.confirm),
            rightBtnFun = {
                viewModel.quitLogin()
            }
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun initView() {
        super.initView()
        initToolbar()
        initViewData()
        initListener()
        initObserver()

    }

    private fun initToolbar() {
        toolbar.setTitle("个人信息")
        toolbar.setLeftImageDrawable(R.drawable.ic_default_back)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
        toolbar.setBackClickFun {
            // The result is set before finish so the caller can see it; when nothing changed, the
            // result is left untouched.
            if (isUpdate) {
                setResult(Activity.RESULT_OK)
            }
            finish()
        }
    }

    private fun initViewData() {
        loadNetImageCircle(
            imgHead, getLoginAccountInfo().headImg,
            R.drawable.ic_user_info_default_head,
            R.drawable.ic_user_info_default_head
        )
        textName.text = getLoginAccountInfo().nickname
        textPhone.text = getLoginAccountInfo().mobile
    }

    private fun initListener() {
        btnQuitLogin.setOnClickListener {
            quitDialog.show()
        }
        linearName.setOnClickListener {
            // The same request code is matched in onActivityResult, which re-reads the nickname
            // from the account info.
            launchActivityForResult(UpdateNickNameActivity::class.java, UPDATE_NICK_NAME_REQUEST_CODE)
        }
        linearHead.setOnClickListener {
            openGallery()
        }
    }

    private fun openGallery() {
        // Opens the image picker for exactly one image, with no camera entry and with preview
        // enabled; the picked file is handed to the view model in the callback below.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.PictureSelectorTheme)
            .imageEngine(CoilEngine)
            .setLanguage(0)
            .isPageStrategy(false)
            .maxSelectNum(1)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4) // 每行显示个数
            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
            .selectionMode(1)// 单选
            .isPreviewImage(true)
            .isCamera(false)
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: MutableList<LocalMedia?>?) {
                    // An empty or null list uploads nothing; only the first entry is uploaded,
                    // tagged "head", to the app server name from ElnorioConfig.
                    if (result != null && result.isNotEmpty()) {
                        viewModel.uploadFile(result[0]?.realPath!!, "head", ElnorioConfig.appServerName)
                    }
                }

                override fun onCancel() {
                    logInfo(TAG, "取消图片选择")
                }
            })
    }

    private fun initObserver() {
        viewModel.quitLoginLiveData.observe(this, Observer {
            // A false value leaves the screen open.
            if (it) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        viewModel.updateUserInfoLiveData.observe(this, Observer {
            if (it) {
                isUpdate = true
                // The avatar is reloaded from the account's headImg, not from the locally picked
                // file.
                loadNetImageCircle(
                    imgHead, getLoginAccountInfo().headImg,
                    R.drawable.ic_user_info_default_head,
                    R.drawable.ic_user_info_default_head
                )
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled results are ignored.
        if (requestCode == UPDATE_NICK_NAME_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            isUpdate = true
            textName.text = getLoginAccountInfo().nickname
        }
    }

    companion object {
        private const val TAG = "UserInfoActivity"
        /**
         * Private request code that links the nickname screen launch to its result.
         */
        private const val UPDATE_NICK_NAME_REQUEST_CODE = 0x111
    }
}

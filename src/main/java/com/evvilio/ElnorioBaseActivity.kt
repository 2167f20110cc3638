/*
 * Base activity that turns a view model's loading, network-error and error-message LiveData into
 * on-screen feedback. initView registers the three observers with the activity as lifecycle owner,
 * so they stop receiving updates once it is destroyed. The loading dialog is created on first use
 * and shared by showLoading and dismissLoading, which subclasses may override. Every subclass also
 * gets light status bar mode, a portrait lock and Umeng session tracking in onResume and onPause.
 */
package com.evvilio

import android.content.pm.ActivityInfo

import androidx.lifecycle.Observer

import com.evvilio.dialog.LoadingDialog
import com.sybeza.base.AbsActivity
import com.sybeza.util.getStringRes
import com.sybeza.util.showToast
import com.jaeger.library.StatusBarUtil
import com.umeng.analytics.MobclickAgent

abstract class ElnorioBaseActivity<T : ElnorioViewModel> : AbsActivity<T>() {

    private val loadingDialog by lazy { LoadingDialog(this) }

    override fun setStatusBar() {
        StatusBarUtil.setLightMode(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun initView() {
        super.initView()
        initLoadingDialogObserver()
        initNetworkDisconnectObserver()
        initErrorObserver()
    }

    /**
     * 初始化显示loading对话框观察者
     */
    private fun initLoadingDialogObserver() {
        viewModel.showLoadingLiveData.observe(this, object : Observer<Boolean> {

            override fun onChanged(show: Boolean) {
                if (show) {
                    showLoading()
                } else {
                    dismissLoading()
                }
            }

        })
    }

    /**
     * 初始化网络异常的观察者
     */
    private fun initNetworkDisconnectObserver() {
        viewModel.netWorkErrorLiveData.observe(this, object : Observer<Boolean> {

            override fun onChanged(hasNetWorkError: Boolean) {
                // Only true shows the toast; false does nothing.
                if (hasNetWorkError) {
                    showToast(getStringRes(R.string.network_error))
                }
            }

        })
    }

    /**
     * 初始化错误信息的观察者
     */
    private fun initErrorObserver() {
        viewModel.errorMsgLiveData.observe(this, object : Observer<String?> {

            override fun onChanged(errorMsg: String?) {
                // A null message is ignored, so posting null never shows an empty toast.
                errorMsg?.let {
                    showToast(errorMsg)
                }
            }

        })
    }

    open fun showLoading() {
        // The isShowing check makes repeated true values harmless, so a second show never stacks
        // another dialog.
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
    }

    open fun dismissLoading() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    override fun onResume() {
        super<AbsActivity>.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super<AbsActivity>.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closing the dialog here stops it from outliving the activity that owns its window.
        dismissLoading()
    }

}

/*
 * Lets the logged-in user change their nickname. The field is prefilled from loginAccountInfo.
 * Confirm validates the entry and passes it to the view model. The screen closes with RESULT_OK
 * only when updateUserInfoLiveData reports true.
 */
package com.elnorio.meirishuiyinxiangji.ui

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.evvilio.ElnorioBaseActivity
import com.evvilio.ElnorioViewModel
import com.evvilio.loginAccountInfo
import com.sybeza.util.logError
import com.sybeza.util.showToast

class UpdateNickNameActivity : ElnorioBaseActivity<ElnorioViewModel>() {
    override fun getLayoutId() = R.layout.activity_update_nick_name

    override fun initView() {
        super.initView()
        initViewData()
        initListener()
        initObserver()
    }

    private fun initViewData() {
        // If reading the stored nickname throws, the field stays empty and only a log entry is
        // written.
        try {
            findViewById<EditText>(R.id.editNickName).setText(loginAccountInfo.nickname)
        } catch (e: Exception) {
            logError("UpdateNickNameActivity", "获取用户昵称失败")
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.textCancel).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            val editText = findViewById<EditText>(R.id.editNickName)
            val nickName = editText.text.toString()
            // The text is not trimmed, so a name of only spaces passes this check and is sent for
            // update.
            if (nickName.isEmpty()) {
                "请输入昵称".showToast()
            } else if (nickName == loginAccountInfo.nickname) {
                "昵称没有修改".showToast()
            } else {
                viewModel.updateNickName(nickName)
            }
        }
        findViewById<ImageView>(R.id.imgClear).setOnClickListener {
            // Clears the field; confirming right after hits the empty-name toast.
            findViewById<EditText>(R.id.editNickName).setText("")
        }
    }

    private fun initObserver() {
        viewModel.updateUserInfoLiveData.observe(this) {
            // False leaves the screen open so the user can try again; RESULT_OK tells the caller
            // the nickname changed.
            if (it) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}

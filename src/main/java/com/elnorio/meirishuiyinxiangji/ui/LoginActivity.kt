/*
 * Runs a two-step SMS login. The phone step asks the view model to send a verification code, and
 * the code step logs in once six characters are typed. Both steps first require the agreement
 * checkbox to be ticked; otherwise they only show a toast. Results arrive through two LiveData
 * observers registered in initView. A sent code swaps the visible sections and starts a 60-second
 * countdown on the send button, while a successful login returns RESULT_OK and closes the screen.
 */
package com.elnorio.meirishuiyinxiangji.ui

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.elnorio.meirishuiyinxiangji.R
import com.evvilio.ElnorioBaseActivity
import com.evvilio.ElnorioViewModel
import com.evvilio.checkPhone
import com.evvilio.initUserAgreeAndPrivacy
import com.sybeza.util.showToast
import com.sybeza.widget.shapeview.ShapeButton

class LoginActivity : ElnorioBaseActivity<ElnorioViewModel>() {


    override fun getLayoutId() = R.layout.activity_login

    /**
     * Counts down 60000 ms in 1000 ms ticks. It is built lazily on first use, and start() is
     * called only after a code is sent.
     */
    private val time: TimeCount by lazy {
        TimeCount(
            60000,
            1000
        )
    }

    private val checkbox: CheckBox by lazy {
        findViewById(R.id.checkbox)
    }

    /**
     * changeViewStatus moves its top constraint below the code section.
     */
    private val bottom: LinearLayout by lazy {
        findViewById(R.id.bottom_text)
    }

    override fun initView() {
        super.initView()
        initAgreePolicyText()
        initListener()
        initObserver()
    }

    /**
     * 初始化隐私政策文字
     */
    private fun initAgreePolicyText() {
        val textUserAgreeAndPrivacy = findViewById<TextView>(R.id.textUserAgreeAndPrivacy)
        textUserAgreeAndPrivacy.text = "登录注册代表您已同意 用户协议 及 隐私政策"
        initUserAgreeAndPrivacy(this, textUserAgreeAndPrivacy)
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        // The arrow image and the send button run the same checks and request.
        findViewById<ImageView>(R.id.imgNextStep).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@LoginActivity.sendVerifyCode()
            }
        })

        findViewById<ShapeButton>(R.id.btnSendVerifyCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@LoginActivity.sendVerifyCode()
            }
        })

        findViewById<EditText>(R.id.editVerifyCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, i: Int, i2: Int, i3: Int) {
            }

            // Login fires only when the length is exactly 6 after a change. Typing the sixth digit
            // sends it, pasting seven characters does not, and deleting back from seven to six
            // sends it again.
            override fun onTextChanged(s: CharSequence?, i: Int, i2: Int, i3: Int) {
                if (s == null) {
                    return
                }
                if (s.length == 6) {
                    // Checked again here because the box can be unticked after the code was sent.
                    if (!checkbox.isChecked) {
                        showToast("请先勾选隐私政策与用户协议")
                        return
                    }
                    viewModel.userLogin(findViewById<EditText>(R.id.editPhone).text.toString(), s.toString())
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })


    }

    /**
     * 发送验证码
     */
    private fun sendVerifyCode() {
        if (!checkbox.isChecked) {
            showToast("请先勾选隐私政策与用户协议")
            return
        }
        val phone = findViewById<EditText>(R.id.editPhone).text.toString()
        // Only text accepted by checkPhone reaches the view model; anything else shows a format
        // toast.
        if (checkPhone(phone)) {
            viewModel.sendSmsVerifyCode(findViewById<EditText>(R.id.editPhone).text.toString())
        } else {
            showToast("请输入正确的手机号")
        }
    }

    /**
     * 发送验证码成功后界面显示变更
     */
    private fun changeViewStatus() {
        // INVISIBLE keeps the space of the country row, while GONE removes the phone row from the
        // layout.
        findViewById<View>(R.id.includeCountry).visibility = View.INVISIBLE
        findViewById<View>(R.id.includePhone).visibility = View.GONE
        findViewById<View>(R.id.includeVerifyCode).visibility = View.VISIBLE
        // The cast requires the parent of bottom to be a ConstraintLayout. Assigning layoutParams
        // back applies the new top anchor.
        val params = bottom.layoutParams as ConstraintLayout.LayoutParams
        params.topToBottom = R.id.includeVerifyCode
        bottom.layoutParams = params
    }

    /**
     * 初始化数据监听
     */
    private fun initObserver() {
        // False values are ignored, so a failed send leaves the phone step in place.
        viewModel.sendVerifyCodeLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(booleanValue: Boolean) {
                if (booleanValue) {
                    showToast("验证码发送成功")
                    changeViewStatus()
                    time.start()
                }
            }
        })

        viewModel.loginLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(booleanValue: Boolean) {
                if (booleanValue) {
                    showToast("登录成功")
                    setResult(RESULT_OK)
                    finish()
                }
            }
        })
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            findViewById<ShapeButton>(R.id.btnSendVerifyCode).text = "获取验证码"
            findViewById<ShapeButton>(R.id.btnSendVerifyCode).isClickable = true
        }

        /**
         * Integer division truncates, so 59500 ms shows 59s. Clickability is cleared on every
         * tick, which keeps the button disabled.
         */
        override fun onTick(millisUntilFinished: Long) {
            findViewById<ShapeButton>(R.id.btnSendVerifyCode).isClickable = false
            findViewById<ShapeButton>(R.id.btnSendVerifyCode).text = """${millisUntilFinished / 1000}s后重试"""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // onFinish is called directly to restore the button text and clickability, and cancel then
        // stops any pending ticks.
        time.onFinish()
        time.cancel()
    }
}

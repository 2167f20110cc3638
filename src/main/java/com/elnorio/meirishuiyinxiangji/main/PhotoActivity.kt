package com.elnorio.meirishuiyinxiangji.main

import android.content.Intent
import com.elnorio.meirishuiyinxiangji.BaseActivity
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.util.selectSinglePicture

/**
 * 相册: picks one picture and opens it in EditImageActivity.
 */
class PhotoActivity : BaseActivity<MainViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_photo

    override fun initView() {
        super.initView()
        selectSinglePicture(this) { path ->
            startActivity(Intent(this, EditImageActivity::class.java).putExtra(EditImageActivity.BUNDLE_KEY_IMAGE_PATH, path))
            finish()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Back from the gallery without a pick (cancelled): there is nothing to show here.
        finish()
    }
}

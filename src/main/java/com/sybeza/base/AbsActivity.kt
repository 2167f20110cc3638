/*
 * Base for screens: onCreate registers the activity with ActivityStackManager, then sets the
 * layout, the status bar, the view model and the views, in that order. onDestroy unregisters the
 * activity.
 */
package com.sybeza.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

/**
 * 基础Activity: sets the content view, the status bar, the view model of the concrete type argument, then initView.
 */
abstract class AbsActivity<T : AbsViewModel> : AppCompatActivity() {

    /**
     * Assigned only after setStatusBar runs, so that hook must not read it.
     */
    lateinit var viewModel: T

    abstract fun getLayoutId(): Int

    open fun setStatusBar() {}

    open fun initView() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackManager.addActivity(this)
        setContentView(getLayoutId())
        setStatusBar()
        @Suppress("UNCHECKED_CAST")
        val viewModelClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
        viewModel = ViewModelProvider(this).get(viewModelClass)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.removeActivity(this)
    }
}

/*
 * Lets the user type a place name, look up matching places in the city of
 * LocationHelper.currentAddressBean through the view model, and hand a chosen name back to the
 * calling screen. Each text change either clears the screen or shows the typed text as a
 * custom-address row and starts a search. Results arrive through poiSearchByNameLiveData and
 * switch between the list, the no-data message and the no-network message. Tapping a list entry,
 * or saving the typed text once saveCustomLocationLiveData reports true, ends in setResultData.
 */
package com.elnorio.meirishuiyinxiangji.location

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.elnorio.meirishuiyinxiangji.BaseActivity
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.location.adapter.LocationSearchAdapter
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.sybeza.util.getColorRes
import com.sybeza.util.getStringRes
import com.sybeza.util.isNetworkConnect
import kotlinx.android.synthetic.main.activity_location_search.*

class LocationSearchActivity : BaseActivity<LocationViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_location_search
    }

    override fun initView() {
        super.initView()

        initToolbar()
        // The typed-text row starts hidden and only appears once the field holds text.
        showOrHideAddress(false)
        initRecyclerView()
        initListener()
        initObserver()

        initRefreshText()
    }

    private fun initToolbar() {
        toolbar.setTitle("搜索位置")
        toolbar.setDividerGone()
    }

    private fun initRecyclerView() {
        recyclerSearchLocation.layoutManager = LinearLayoutManager(this)
        recyclerSearchLocation.adapter = adapter
    }

    private fun initListener() {
        textLocationSearchCancel.setOnClickListener {
            finish()
        }

        editLocationSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clearing the field empties the list and hides all three result views, so no
                // stale results or messages stay on screen.
                if (s.isEmpty()) {
                    textSearchLocationNoNet.isVisible = false
                    textSearchLocationNoData.isVisible = false
                    recyclerSearchLocation.isVisible = false
                    adapter.refresh(mutableListOf())
                    showOrHideAddress(false)
                } else {
                    showOrHideAddress(true)
                    poiSearch(s.toString())
                }
                // The row mirrors the field on every change, so its text is what
                // saveCustomLocation stores and what the refresh link searches again.
                textLocationSearchAddressName.text = s
            }
        })

        textLocationSearchAddressName.setOnClickListener {
            // 添加自定义位置
            viewModel.saveCustomLocation(textLocationSearchAddressName.text.toString())
        }
    }

    private fun poiSearch(key: String) {
        if (isNetworkConnect()) {
            // When no current address is known, no search is sent and the result views keep their
            // previous state.
            LocationHelper.currentAddressBean?.let { addressBean ->
                viewModel.poiSearchByName(key, addressBean.city)
            }
        } else {
            // Offline, only the no-network message shows; its clickable part repeats the search
            // through initRefreshText.
            textSearchLocationNoData.isVisible = false
            recyclerSearchLocation.isVisible = false
            textSearchLocationNoNet.isVisible = true
        }
    }

    private fun initObserver() {
        viewModel.saveCustomLocationLiveData.observe(this, Observer {
            // Only a true result returns to the caller, and the row text is read at that moment
            // rather than when the save started.
            if (it) setResultData(textLocationSearchAddressName.text.toString())
        })

        viewModel.poiSearchByNameLiveData.observe(this, Observer {
            // A result that comes back after the field was cleared is dropped.
            if (editLocationSearch.text.isEmpty()) return@Observer
            textSearchLocationNoNet.isVisible = false
            // An empty result list shows the no-data message instead of an empty list.
            if (it.isEmpty()) {
                textSearchLocationNoData.isVisible = true
                recyclerSearchLocation.isVisible = false
            } else {
                textSearchLocationNoData.isVisible = false
                recyclerSearchLocation.isVisible = true
            }
            adapter.refresh(it)
        })
    }

    private fun showOrHideAddress(isShow: Boolean) {
        textLocationSearchAddressName.isVisible = isShow
    }

    // Built lazily on its first access in initRecyclerView; the callback receives the tapped
    // entry's name and returns it like a custom location.
    private val adapter by lazy {
        LocationSearchAdapter(this, mutableListOf()) {
            setResultData(it)
        }
    }

    // Sends the name back under the "address" extra with RESULT_OK and closes the screen, so
    // callers must read that key.
    fun setResultData(addressName: String) {
        val intent = Intent()
        intent.putExtra("address", addressName)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun initRefreshText() {
        // 去掉点击后的背景色
        textSearchLocationNoNet.highlightColor = getColorRes(android.R.color.transparent)
        val spannableString = SpannableString(getStringRes(R.string.not_net_work))
        // 刷新
        val refreshClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 刷新数据
                if (textLocationSearchAddressName.text.toString().isNotEmpty())
                    poiSearch(textLocationSearchAddressName.text.toString())
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = getColorRes(R.color.colorAccent)
                ds.isUnderlineText = false
            }
        }
        // The span covers characters 7 and 8 of the not_net_work string (end index exclusive), so
        // that string needs at least 9 characters or setSpan throws.
        spannableString.setSpan(refreshClickableSpan, 7, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val foregroundColorSpan = ForegroundColorSpan(getColorRes(R.color.colorAccent))
        spannableString.setSpan(foregroundColorSpan, 7, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        textSearchLocationNoNet.text = spannableString
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
        // the refresh text would do nothing.
        textSearchLocationNoNet.movementMethod = LinkMovementMethod.getInstance()
    }

}

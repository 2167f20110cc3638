/*
 * Shows a bottom-anchored dialog where the user picks a marker type from a two-column grid,
 * filters that grid by category tabs and turns marker display on or off. The grid's adapter is
 * built lazily and reloaded with getMarkTypeList whenever a tab is selected, while item, edit and
 * unlock clicks are passed back to the host through the constructor callbacks. Whether markers are
 * shown is read with isShowMarker and set with changeIsShowMarkerValue, and the hide button's
 * colour is recomputed from that flag after each change. currentMarkerType holds the last chosen
 * type, so turning markers back on can reapply it.
 */
package com.elnorio.meirishuiyinxiangji.marker

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.util.changeIsShowMarkerValue
import com.elnorio.meirishuiyinxiangji.util.isShowMarker
import com.elnorio.meirishuiyinxiangji.widget.MarkerItemDecoration
import com.sybeza.util.getColorByString
import com.sybeza.widget.AbsDialog

class MarkerDialog(
    context: Context, private var currentMarkerType: MarkType,
    private val hideMarkerFun: () -> Unit,
    private val onShowFun: () -> Unit,
    private val onDismissFun: () -> Unit,
    private val markerSelectFun: (MarkType) -> Unit,
    private val editClickFun: (MarkType) -> Unit,
    private val unlockClickFun: (MarkType) -> Unit,
    private val isEdit: Boolean = false //是打开编辑用的 还是正常操作的
) :
    AbsDialog(context, R.style.TransparentDialogStyle) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_marker
    }

    /**
     * An item click first sets the show flag to true, then records the type and repaints the hide
     * button before notifying the host, so the button never looks hidden while a marker is being
     * applied.
     */
    private val adapter by lazy {
        MarkerTypeAdapter(context, currentMarkerType, markerTypeList = mutableListOf(),
            itemClickFun = {
                changeIsShowMarkerValue(true)
                currentMarkerType = it
                setHideMarkerStatus()
                markerSelectFun.invoke(it)
            },
            editClickFun = {
                editClickFun.invoke(it)
            },
            unlockClickFun = {
                unlockClickFun.invoke(it)
            }, isEdit
        )
    }

    /**
     * Holds the highlighted tab view; the click listeners compare against it by reference to
     * detect a repeated tap.
     */
    private lateinit var currentCategory: TextView

    override fun initDialog() {
        super.initDialog()
        // Selecting COMMON first creates the lazy adapter and fills it, so the RecyclerView
        // receives an adapter that already has data.
        changeCurrentCategorySelect(findViewById<TextView>(R.id.textCommon), MarkCategory.COMMON)
        initRecyclerView()
        initListener()
        setHideMarkerStatus()
    }

    private fun initRecyclerView() {
        val gridLayoutManager = GridLayoutManager(context, 2)
        findViewById<RecyclerView>(R.id.recyclerMarker).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.recyclerMarker).addItemDecoration(MarkerItemDecoration(10))

        findViewById<RecyclerView>(R.id.recyclerMarker).adapter = adapter

    }


    /**
     * Uses #333333 while markers are shown and #FF952A while they are hidden; the same colour
     * tints the left compound drawable (index 0) with SRC_IN so the icon matches the text, and the
     * safe call skips tinting when there is no left drawable.
     */
    private fun setHideMarkerStatus() {
        val isMarkerShown = isShowMarker()
        val hideTextColor = if (isMarkerShown) getColorByString("#333333") else getColorByString(
            "#FF952A"
        )
        findViewById<TextView>(R.id.textHideMarker).compoundDrawables[0]?.setColorFilter(
            PorterDuffColorFilter(hideTextColor, PorterDuff.Mode.SRC_IN))
        findViewById<TextView>(R.id.textHideMarker).setTextColor(hideTextColor)

    }


    private fun initListener() {
        findViewById<TextView>(R.id.textHideMarker).setOnClickListener {
            // Toggles markers: hideMarkerFun clears the flag, and setHideMarkerStatus reads it again.
            if (isShowMarker()) {
                hideMarkerFun.invoke()
                setHideMarkerStatus()
                // Rebinds every visible item after the flag change.
                adapter.notifyDataSetChanged()
            } else {
                // Turning markers back on re-sends the remembered currentMarkerType, so the host
                // restores the last selection rather than a default.
                changeIsShowMarkerValue(true)
                setHideMarkerStatus()
                markerSelectFun.invoke(currentMarkerType)
                adapter.notifyDataSetChanged()

            }
        }

        findViewById<ImageView>(R.id.imgCloseDialog).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.textCommon).setOnClickListener {
            // Tapping the tab that is already active does nothing, which avoids reloading an
            // unchanged list.
            if (currentCategory != findViewById<TextView>(R.id.textCommon)) {
                changeCurrentCategorySelect(
                    findViewById<TextView>(R.id.textCommon), MarkCategory.COMMON
                )
            }
        }
        findViewById<TextView>(R.id.textWork).setOnClickListener {
            if (currentCategory != findViewById<TextView>(R.id.textWork)) {
                changeCurrentCategorySelect(
                    findViewById<TextView>(R.id.textWork), MarkCategory.WORK
                )
            }
        }
        findViewById<TextView>(R.id.textAddress).setOnClickListener {
            if (currentCategory != findViewById<TextView>(R.id.textAddress)) {
                changeCurrentCategorySelect(
                    findViewById<TextView>(R.id.textAddress), MarkCategory.ADDRESS
                )
            }
        }
        findViewById<TextView>(R.id.textTime).setOnClickListener {
            if (currentCategory != findViewById<TextView>(R.id.textTime)) {
                changeCurrentCategorySelect(
                    findViewById<TextView>(R.id.textTime), MarkCategory.TIME
                )
            }
        }
        findViewById<TextView>(R.id.textWeather).setOnClickListener {
            if (currentCategory != findViewById<TextView>(R.id.textWeather)) {
                changeCurrentCategorySelect(
                    findViewById<TextView>(R.id.textWeather), MarkCategory.WEATHER
                )
            }
        }
        findViewById<TextView>(R.id.textLife).setOnClickListener {
            if (currentCategory != findViewById<TextView>(R.id.textLife)) {
                changeCurrentCategorySelect(
                    findViewById<TextView>(R.id.textLife), MarkCategory.DAILY
                )
            }
        }
    }

    /**
     * Greys out the previous tab unless none exists yet (the first call from initDialog),
     * highlights the new one and replaces the adapter's data with the list for that category.
     */
    private fun changeCurrentCategorySelect(textView: TextView, markCategory: MarkCategory) {
        if (::currentCategory.isInitialized) {
            currentCategory.setTextColor(Color.parseColor("#666666"))
        }
        currentCategory = textView
        currentCategory.setTextColor(Color.parseColor("#58B3B6"))
        adapter.refreshData(getMarkTypeList(markCategory))
    }

    /**
     * With the height ratio and bottom gravity below, these overrides tell AbsDialog how to size
     * and place the sheet.
     */
    override fun getWidthRatio(): Float {
        return 1.0f
    }

    override fun getHeightRatio(): Float? {
        return 0.50f
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * refresh runs after the host callback, so a type set through setCurrentMarkerType while the
     * dialog was hidden shows up on open.
     */
    override fun show() {
        super.show()
        onShowFun.invoke()
        refresh()
    }

    /**
     * The close button also ends here, so the host is notified by every dismiss path that goes
     * through this method.
     */
    override fun dismiss() {
        super.dismiss()
        onDismissFun.invoke()

    }

    /**
     * Updates both the dialog's copy and the adapter's copy, so that the selection highlight and a
     * later re-enable through the hide button agree.
     */
    fun setCurrentMarkerType(markerType: MarkType) {
        currentMarkerType = markerType
        adapter.setCurrentMarkerType(markerType)
    }

    fun refresh() {
        adapter.notifyDataSetChanged()
    }

}

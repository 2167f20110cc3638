/*
 * Offers seven date formats in a full-width sheet at the bottom of the screen, with each row
 * previewing the current time in that format. initDialog only wires the rows. show calls setData
 * on every opening, so the previews are rebuilt each time instead of being kept from the first
 * showing. A tap dismisses first and then reports the row's DateFormat through dateFormatSelect.
 */
package com.elnorio.meirishuiyinxiangji.marker.widget

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.getTimeBean
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.sybeza.widget.AbsDialog

class SelectDateFormatDialog(context: Context, private val dateFormatSelect: (dateFormat: DateFormat) -> Unit): AbsDialog(context) {

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_date_format
    }

    override fun getWidthRatio(): Float {
        return 1.0f
    }

    override fun initDialog() {
        super.initDialog()
        initListener()
    }

    private fun initListener() {
        // Each row id maps to the DateFormat whose preview setData writes into it. Changing one
        // side without the other would report a different format from the one shown.
        findViewById<TextView>(R.id.year_week_time).setOnClickListener {
            dismiss()
            dateFormatSelect(DateFormat.YEAR_WEEK_TIME)
        }
        findViewById<TextView>(R.id.year_week).setOnClickListener {
            dismiss()
            dateFormatSelect(DateFormat.YEAR_WEEK)
        }
        findViewById<TextView>(R.id.year_time).setOnClickListener {
            dismiss()
            dateFormatSelect(DateFormat.YEAR_TIME)
        }
        findViewById<TextView>(R.id.week_time).setOnClickListener {
            dismiss()
            dateFormatSelect(DateFormat.WEEK_TIME)
        }
        findViewById<TextView>(R.id.year).setOnClickListener {
            dismiss()
            dateFormatSelect(DateFormat.YEAR)
        }
        findViewById<TextView>(R.id.week).setOnClickListener {
            dismiss()
            dateFormatSelect(DateFormat.WEEK)
        }
        findViewById<TextView>(R.id.time).setOnClickListener {
            dismiss()
            dateFormatSelect(DateFormat.TIME)
        }
    }

    /**
     * setData runs after super.show on each opening, so reusing one dialog instance still
     * refreshes the previews.
     */
    override fun show() {
        super.show()
        setData()
    }

    // Shows the current time rendered in every format
    private fun setData() {
        // One timeBean is fetched and shared by all seven calls, so every preview is rendered from
        // the same value.
        val timeBean = getTimeBean()
        findViewById<TextView>(R.id.year_week_time).setText(getTimeByDateFormat(DateFormat.YEAR_WEEK_TIME.intValue,timeBean))
        findViewById<TextView>(R.id.year_week).setText(getTimeByDateFormat(DateFormat.YEAR_WEEK.intValue,timeBean))
        findViewById<TextView>(R.id.year_time).setText(getTimeByDateFormat(DateFormat.YEAR_TIME.intValue,timeBean))
        findViewById<TextView>(R.id.week_time).setText(getTimeByDateFormat(DateFormat.WEEK_TIME.intValue,timeBean))
        findViewById<TextView>(R.id.year).setText(getTimeByDateFormat(DateFormat.YEAR.intValue,timeBean))
        findViewById<TextView>(R.id.week).setText(getTimeByDateFormat(DateFormat.WEEK.intValue,timeBean))
        findViewById<TextView>(R.id.time).setText(getTimeByDateFormat(DateFormat.TIME.intValue,timeBean))
    }

}

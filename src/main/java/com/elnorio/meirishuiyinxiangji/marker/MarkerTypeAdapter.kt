/*
 * Fills RecyclerView rows from a list of MarkType values, each row holding the type name, a marker
 * view built by getMarkViewByType, an edit button and a lock overlay. The adapter keeps the
 * selected type in currentMarkerType, and every bind reads it to decide where the edit button
 * appears. Tapping a row's marker updates that selection, reports it through itemClickFun and
 * redraws every row. refreshData and setCurrentMarkerType change the same state from outside and
 * also redraw all rows. Edit and unlock taps are passed to their callbacks, and the adapter
 * changes no state for them.
 */
package com.elnorio.meirishuiyinxiangji.marker

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.util.isShowMarker
import com.elnorio.meirishuiyinxiangji.util.isUnlock
import com.sybeza.util.showToast

class MarkerTypeAdapter(
    private val context: Context,
    // 当前的类别
    private var currentMarkerType: MarkType,
    private var markerTypeList: List<MarkType>,
    // 点击事件
    private val itemClickFun: (markType: MarkType) -> Unit,
    // 点击编辑事件
    private val editClickFun: (markType: MarkType) -> Unit,
    // 点击解锁
    private val unlockClickFun: (markType: MarkType) -> Unit,
    // 是否为编辑状态下
    private val isEdit: Boolean = false,
) : RecyclerView.Adapter<MarkerTypeAdapter.MarkerTypeAdapterViewHolder>() {

    /**
     * Looks up the four child views of item_marker_type once per holder, so binds do not search
     * the layout again.
     */
    class MarkerTypeAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val frameMarkerViewContainer: FrameLayout =
            itemView.findViewById(R.id.frameMarkerViewContainer)
        val frameEdit: FrameLayout = itemView.findViewById(R.id.frameEdit)
        val textMarkerTypeName: TextView = itemView.findViewById(R.id.textMarkerTypeName)
        val frameLock: FrameLayout = itemView.findViewById(R.id.frameLock)
    }

    fun refreshData(markerTypeList: List<MarkType>) {
        this.markerTypeList = markerTypeList
        notifyDataSetChanged()
    }

    // 设置当前类别
    fun setCurrentMarkerType(markerType: MarkType) {
        currentMarkerType = markerType
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarkerTypeAdapterViewHolder {
        return MarkerTypeAdapterViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_marker_type, parent, false
            )
        )
    }

    /**
     * Using typeValue as the view type keeps a separate pool of recycled holders for each
     * MarkType.
     */
    override fun getItemViewType(position: Int): Int {
        return markerTypeList[position].typeValue
    }

    override fun onBindViewHolder(holder: MarkerTypeAdapterViewHolder, position: Int) {
        val dataBean = markerTypeList[position]
        showNormalStatus(holder, dataBean)
        if (isUnlock(dataBean)) {
            holder.frameLock.visibility = View.GONE
        } else {
            holder.frameLock.visibility = View.VISIBLE
        }
    }

    // 显示正常状态
    private fun showNormalStatus(holder: MarkerTypeAdapterViewHolder, dataBean: MarkType) {
        holder.textMarkerTypeName.text = dataBean.typeName
        // A recycled holder still has the previous row's marker view, and without this clear the
        // views would pile up in the container.
        holder.frameMarkerViewContainer.removeAllViews()
        val markerView = getMarkViewByType(context, dataBean)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        markerView.layoutParams = params
        holder.frameMarkerViewContainer.addView(markerView)

        // 点水印的点击事件(改变当前选定的水印类别)
        holder.frameMarkerViewContainer.setOnClickListener {
            // In edit mode the WORK_ATTENDANCE type shows a toast instead of being picked, and the
            // selection stays as it was.
            if (isEdit && dataBean.typeValue == MarkType.WORK_ATTENDANCE.typeValue) {
                "当前水印不可用".showToast()
            } else {
                // The selection is stored before the full redraw, so the rebound rows move the
                // edit button to the tapped type.
                currentMarkerType = dataBean
                itemClickFun.invoke(dataBean)
                notifyDataSetChanged()
            }
        }

        // 点击编辑按钮的事件
        if (isShowMarker()) {
            // The edit button shows only when isShowMarker() is true, this row equals the current
            // type and that type's canEdit is set.
            if (currentMarkerType == dataBean) {
                if (currentMarkerType.canEdit) {
                    holder.frameEdit.visibility = View.VISIBLE
                } else {
                    holder.frameEdit.visibility = View.GONE
                }
            } else {
                holder.frameEdit.visibility = View.GONE
            }
        } else {
            holder.frameEdit.visibility = View.GONE
        }
        holder.frameEdit.setOnClickListener {
            // This reads canEdit from the current type, not the tapped row's type. Because the
            // button is only visible on the current row, both checks agree.
            if (currentMarkerType.canEdit) {
                editClickFun.invoke(dataBean)
            }
        }
        // 点击解锁按钮的事件
        holder.frameLock.setOnClickListener {
            // Unlocking is left to the callback. The overlay updates only after a later
            // refreshData or another full redraw runs isUnlock again.
            unlockClickFun.invoke(dataBean)
        }
    }

    override fun getItemCount(): Int {
        return markerTypeList.size
    }
}

package com.elnorio.meirishuiyinxiangji.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sybeza.util.dp2px

/**
 * Puts [space] dp around each cell of the marker grid.
 */
class MarkerItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val px = dp2px(space)
        outRect.set(px, px, px, px)
    }
}

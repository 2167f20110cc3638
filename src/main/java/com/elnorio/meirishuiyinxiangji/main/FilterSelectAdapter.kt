/*
 * Shows one row per filter type from getFilterList(). Each row's preview is made by running one
 * shared sample bitmap through that type's GPU filter. The row whose type equals currentFilter
 * gets a visible selection marker. A tap stores the tapped type as currentFilter and passes it to
 * onItemClick, but the adapter calls no notify method itself, so markers change only when rows are
 * rebound.
 */
package com.elnorio.meirishuiyinxiangji.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.filter.CameraFilterType
import com.elnorio.meirishuiyinxiangji.filter.getFilterList
import com.elnorio.meirishuiyinxiangji.filter.getGPUFilterByCameraFilterType
import com.sybeza.ConfigSingleton
import jp.co.cyberagent.android.gpuimage.GPUImage

class FilterSelectAdapter(
    val context: Context,
    private var currentFilter: CameraFilterType,
    private val onItemClick: (CameraFilterType) -> Unit
) : RecyclerView.Adapter<FilterSelectAdapter.FilterSelectAdapterViewHolder>() {

    /**
     * Decoded once per adapter from application resources and reused as the input image for every
     * row's preview.
     */
    private val sourceBitmap: Bitmap = BitmapFactory.decodeResource(
        ConfigSingleton.appContext.resources,
        R.mipmap.ic_bg_filter
    )

    private val filterTypeList: List<CameraFilterType> by lazy { getFilterList() }

    class FilterSelectAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgFilter: ImageView = itemView.findViewById(R.id.imgFilter)
        val imgFilterSelected: ImageView = itemView.findViewById(R.id.imgFilterSelected)
        val textFilterName: TextView = itemView.findViewById(R.id.textFilterName)
        val linearItemRoot: LinearLayout = itemView.findViewById(R.id.linearRootView)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterSelectAdapterViewHolder {
        return FilterSelectAdapterViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_filter_select,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: FilterSelectAdapterViewHolder, position: Int) {
        val filterType = filterTypeList[position]
        holder.textFilterName.text = filterType.filterName
        // The tag records which filter this holder is bound to right now, so a preview that
        // finishes after the holder has been recycled can be recognised as stale.
        holder.imgFilter.tag = filterType.filterName

        // Each bind starts a fresh asynchronous render with a single-filter list, and nothing is
        // cached, so scrolling back to a row renders it again.
        GPUImage.getBitmapForMultipleFilters(
            sourceBitmap, arrayListOf(filterType.getGPUFilterByCameraFilterType()),
            object : GPUImage.ResponseListener<Bitmap> {
                override fun response(item: Bitmap?) {
                    // Stale results are dropped: if a holder bound to filter A is rebound to B
                    // before A's preview returns, its tag reads B and A's bitmap is skipped.
                    if (item != null && filterType.filterName == holder.imgFilter.tag) {
                        holder.imgFilter.setImageBitmap(item)
                    }
                }

            })
        // Both branches set visibility because a recycled holder still carries the marker state of
        // its previous row.
        if (currentFilter == filterType) {
            holder.imgFilterSelected.visibility = View.VISIBLE
        } else {
            holder.imgFilterSelected.visibility = View.GONE
        }

        holder.linearItemRoot.setOnClickListener {
            // Updated before the callback, so later binds mark this type as selected.
            currentFilter = filterType
            onItemClick.invoke(filterType)
        }
    }



    override fun getItemCount(): Int = filterTypeList.size
}

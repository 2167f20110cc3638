/*
 * Lists LocationVo entries by locationName and sends two kinds of tap back to the caller: a tap on
 * the whole row goes to itemClickFun, and a tap on the delete icon goes to deleteItemFun. The
 * delete icon is shown only for entries whose customLocationEntity is set. The list lives in a
 * field set at construction and is replaced as a whole by setLocationVoList.
 */
package com.elnorio.meirishuiyinxiangji.location.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.location.LocationVo

/**
 * 附近位置
 */
class NearAddressAdapter(
    val context: Context,
    locationVoList: List<LocationVo>,
    private val deleteItemFun: (LocationVo) -> Unit,
    private val itemClickFun: (LocationVo) -> Unit
) : RecyclerView.Adapter<NearAddressAdapter.NearAddressAdapterHolder>() {

    private var locationVoList: List<LocationVo>

    init {
        this.locationVoList = locationVoList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NearAddressAdapterHolder {
        return NearAddressAdapterHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_location, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: NearAddressAdapterHolder, position: Int) {
        holder.textLocationName.text = locationVoList[position].locationName
        // Visibility is set in both branches because recycled holders keep the previous row's
        // state. Without the else branch, a reused row could show a delete icon for an entry that
        // has no custom entity.
        if (locationVoList[position].customLocationEntity != null) {
            holder.imgDelete.visibility = View.VISIBLE
        } else {
            holder.imgDelete.visibility = View.GONE
        }
        // The listener is attached even when the icon is GONE. A hidden view takes no taps, so
        // only entries with a customLocationEntity reach deleteItemFun.
        holder.imgDelete.setOnClickListener {
            deleteItemFun.invoke(locationVoList[position])
        }
        holder.rootView.setOnClickListener {
            itemClickFun.invoke(locationVoList[position])
        }
    }

    override fun getItemCount(): Int {
        return locationVoList.size
    }

    /**
     * The adapter never edits the list itself, so after a delete the caller's updated list takes
     * effect only through this call. notifyDataSetChanged then rebinds every row.
     */
    fun setLocationVoList(locationVoList: List<LocationVo>) {
        this.locationVoList = locationVoList
        notifyDataSetChanged()
    }

    class NearAddressAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textLocationName: TextView = itemView.findViewById(R.id.textItemLocationName)
        val imgDelete: ImageView = itemView.findViewById(R.id.imgItemLocationDelete)
        /**
         * The view with this id must be a ConstraintLayout, or the typed findViewById throws
         * ClassCastException when the holder is built.
         */
        val rootView: ConstraintLayout = itemView.findViewById(R.id.rootView)
    }
}

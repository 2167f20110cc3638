/*
 * Shows a list of city name strings in a RecyclerView, one text row per entry, and hands the
 * tapped name to itemClickFun. The list is held in a field set at construction and replaced as a
 * whole by refresh, which redraws every row. Before the callback, each tap calls
 * changeIsShowCityValue with a flag that depends on whether the tapped row is the final one.
 */
package com.elnorio.meirishuiyinxiangji.location.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.util.changeIsShowCityValue

class LocationBottomAdapter(
    private val context: Context,
    cityNameList: List<String>,
    private val itemClickFun: (String) -> Unit
) : RecyclerView.Adapter<LocationBottomAdapter.LocationBottomAdapterViewHolder>() {

    /**
     * Never edited in place: getItemCount and every bind read it, so a new list takes effect only
     * through refresh.
     */
    private var cityNameList: List<String>

    /**
     * notifyDataSetChanged rebinds all rows, so each click listener captures its position again
     * against the new list.
     */
    fun refresh(nameList: List<String>) {
        cityNameList = nameList
        notifyDataSetChanged()
    }

    init {
        this.cityNameList = cityNameList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationBottomAdapterViewHolder {
        return LocationBottomAdapterViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_location_bottom_city_name, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: LocationBottomAdapterViewHolder, position: Int) {
        holder.textCityName.text = cityNameList[position]
        // The listener keeps this bind's position. For example, with three names the row at
        // position 2 passes false, rows 0 and 1 pass true, and then the name at that position goes
        // to itemClickFun.
        holder.textCityName.setOnClickListener {
            // Picking the last entry turns the city display off
            if (position == cityNameList.size - 1) {
                changeIsShowCityValue(false)
            } else {
                changeIsShowCityValue(true)
            }
            itemClickFun.invoke(cityNameList[position])
        }
    }

    override fun getItemCount(): Int {
        return cityNameList.size
    }

    class LocationBottomAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textCityName: TextView = itemView.findViewById(R.id.textLocationBottomCityName)
    }
}

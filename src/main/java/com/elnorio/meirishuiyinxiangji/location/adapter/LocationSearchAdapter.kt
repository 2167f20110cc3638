/*
 * Lists city name strings, one tappable text row each, and hands the tapped name to itemClickFun.
 * It works like LocationBottomAdapter but uses its own row layout and passes no extra flag on tap.
 * The list is kept in a field set at construction and swapped by refresh.
 */
package com.elnorio.meirishuiyinxiangji.location.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.meirishuiyinxiangji.R

class LocationSearchAdapter(
    private val context: Context,
    cityNameList: List<String>,
    private val itemClickFun: (String) -> Unit
) : RecyclerView.Adapter<LocationSearchAdapter.LocationSearchAdapterViewHolder>() {

    private var cityNameList: List<String>

    /**
     * Swaps the whole list and redraws every row through notifyDataSetChanged. With an empty list
     * getItemCount returns 0 and no rows are shown.
     */
    fun refresh(nameList: List<String>) {
        cityNameList = nameList
        notifyDataSetChanged()
    }

    init {
        this.cityNameList = cityNameList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationSearchAdapterViewHolder {
        return LocationSearchAdapterViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_location_search_city_name, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: LocationSearchAdapterViewHolder, position: Int) {
        holder.textCityName.text = cityNameList[position]
        holder.textCityName.setOnClickListener {
            itemClickFun.invoke(cityNameList[position])
        }
    }

    override fun getItemCount(): Int {
        return cityNameList.size
    }

    class LocationSearchAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looks up the same view id as LocationBottomAdapter's row, so
         * item_location_search_city_name must contain a TextView with that id. Otherwise
         * findViewById returns null and this non-null property throws when the holder is built.
         */
        val textCityName: TextView = itemView.findViewById(R.id.textLocationBottomCityName)
    }
}

/*
 * Offers the AddressType values from getAddressTypeList as tappable rows, each labeled by
 * getCityFormatByAddressType with true as its second argument, and passes the tapped type to
 * itemClickFun. There is no refresh method: the list is read once, when the adapter is built. Rows
 * reuse the item_location_bottom_city_name layout.
 */
package com.elnorio.meirishuiyinxiangji.location.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.location.AddressType
import com.elnorio.meirishuiyinxiangji.location.getAddressTypeList
import com.elnorio.meirishuiyinxiangji.location.getCityFormatByAddressType
import com.elnorio.meirishuiyinxiangji.util.changeIsShowCityValue

class SelectAddressAdapter(val context: Context, val itemClickFun: (AddressType) -> Unit) :
    RecyclerView.Adapter<SelectAddressAdapter.SelectAddressAdapterViewHolder>() {

    /**
     * Read once at construction. getItemCount and the last-row check in onBindViewHolder both
     * depend on its size, so a different set of types needs a new adapter.
     */
    private val addressTypeList: List<AddressType> = getAddressTypeList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectAddressAdapterViewHolder {
        return SelectAddressAdapterViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_location_bottom_city_name, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: SelectAddressAdapterViewHolder, position: Int) {
        // Read outside the listener, so the click hands back the same type whose label this bind
        // displayed.
        val selectAddressType = addressTypeList[position]
        holder.textCityName.text = getCityFormatByAddressType(selectAddressType, true)
        holder.textCityName.setOnClickListener {
            // Picking the last entry turns the city display off
            if (position == addressTypeList.size - 1) {
                changeIsShowCityValue(false)
            } else {
                changeIsShowCityValue(true)
            }
            itemClickFun.invoke(selectAddressType)
        }
    }

    override fun getItemCount(): Int {
        return addressTypeList.size
    }

    class SelectAddressAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textCityName: TextView = itemView.findViewById(R.id.textLocationBottomCityName)
    }
}

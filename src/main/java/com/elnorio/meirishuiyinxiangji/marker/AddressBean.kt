/*
 * Holds a resolved location, made of address parts, coordinates and extra text fields, and
 * flattens it into a Parcel so it can be carried in Intents or Bundles. Creator rebuilds it by
 * reading the fields back in the order they were written.
 */
package com.elnorio.meirishuiyinxiangji.marker

import android.os.Parcel
import android.os.Parcelable

data class AddressBean(
    var province: String = "",  //省
    var city: String = "",  //市
    var district: String = "",  //区
    var street: String = "",  //街道
    var streetNum: String = "", //门牌
    var longitude: Double = 0.0,  //经度
    var latitude: Double = 0.0,  //纬度
    var cityCode: String = "",
    var aoiName: String = "",  //兴趣点
    var altitude: String = "",  //海拔
    var bearing: String = ""  //方位
) : Parcelable {
    /**
     * The write order here is the wire format: nine strings and two doubles, with the doubles
     * sixth and seventh. Creator must read in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeString(street)
        parcel.writeString(streetNum)
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
        parcel.writeString(cityCode)
        parcel.writeString(aoiName)
        parcel.writeString(altitude)
        parcel.writeString(bearing)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AddressBean> {
        override fun createFromParcel(parcel: Parcel): AddressBean {
            return AddressBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<AddressBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddressBean> = Creator()
    }
}

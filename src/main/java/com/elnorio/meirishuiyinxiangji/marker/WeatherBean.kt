/*
 * Plain holder for five weather text fields that can cross process or component boundaries as a
 * Parcel. writeToParcel and CREATOR must agree on field order, because parcels carry values by
 * position, not by name.
 */
package com.elnorio.meirishuiyinxiangji.marker

import android.os.Parcel
import android.os.Parcelable

data class WeatherBean(
        var weather: String = "",
        var temperature: String = "",
        var windDirection: String = "",
        var windPower: String = "",
        var humidity: String = ""
) : Parcelable {

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in constructor order, which createFromParcel reads back one by one. Adding
     * or reordering a field means changing both in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(weather)
        parcel.writeString(temperature)
        parcel.writeString(windDirection)
        parcel.writeString(windPower)
        parcel.writeString(humidity)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WeatherBean> {
            override fun createFromParcel(parcel: Parcel): WeatherBean {
                // Each `!!` throws if a null string is read. The fields are non-null, so parcels
                // written by writeToParcel always hold strings here.
                return WeatherBean(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<WeatherBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}

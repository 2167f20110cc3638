/*
 * Carries three display strings, year, time and week, as a Parcelable so they can be passed
 * through an Intent or Bundle.
 */
package com.elnorio.meirishuiyinxiangji.marker

import android.os.Parcel
import android.os.Parcelable

data class TimeBean(val year: String, val time: String, val week: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(year)
        parcel.writeString(time)
        parcel.writeString(week)
    }

    companion object CREATOR : Parcelable.Creator<TimeBean> {
        override fun createFromParcel(parcel: Parcel): TimeBean {
            // Reads in the same order writeToParcel writes; reordering either side would swap
            // fields, and each !! throws if a null string is read.
            return TimeBean(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TimeBean?> {
            return arrayOfNulls(size)
        }
    }
}

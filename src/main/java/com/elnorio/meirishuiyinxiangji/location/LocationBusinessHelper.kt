/*
 * Turns the current address held by LocationHelper into display text for a chosen AddressType, and
 * maps stored integer codes to AddressType values. The list function gives the selectable types in
 * the same order as the codes 0 to 6, so position i in the list matches getAddressTypeByInt(i).
 */
package com.elnorio.meirishuiyinxiangji.location

import com.elnorio.meirishuiyinxiangji.util.LocationHelper

/**
 * Returns an empty string when no current address is known; otherwise it joins the fields with no
 * separator, e.g. PROVINCE_CITY gives province followed directly by city.
 */
fun getCityFormatByAddressType(addressType: AddressType, isLocationActivity: Boolean = false): String {
    var cityStr = ""
    LocationHelper.currentAddressBean?.let {
        cityStr = when (addressType) {
            AddressType.CITY -> {
                it.city
            }
            AddressType.DISTRICT -> {
                it.district
            }
            AddressType.PROVINCE_CITY -> {
                it.province + it.city
            }
            AddressType.CITY_DISTRICT -> {
                it.city + it.district
            }
            AddressType.DISTRICT_STREET -> {
                it.district + it.street
            }
            AddressType.PROVINCE_CITY_DISTRICT_STREET -> {
                it.province + it.city + it.district + it.street
            }
            AddressType.NONE -> {
                // NONE shows placeholder text only on the location screen and is empty everywhere
                // else.
                if (isLocationActivity) {
                    "不显示城市"
                } else {
                    ""
                }
            }
            else -> {
                // Any other type, such as DEFAULT, falls back to the full four-part address, the
                // same as PROVINCE_CITY_DISTRICT_STREET.
                it.province + it.city + it.district + it.street
            }
        }
    }
    return cityStr
}
/**
 * 格式类型
 * 0.城市
 * 1.地区
 * 2.省市
 * 3.市区
 * 4.区街道
 * 5.省市区街道
 * 6.无
 * 其他.默认
 */
fun getAddressTypeByInt(intValue: Int): AddressType? {
    // Any unlisted value, e.g. 7 or -1, maps to DEFAULT rather than null.
    return when (intValue) {
        0 -> AddressType.CITY
        1 -> AddressType.DISTRICT
        2 -> AddressType.PROVINCE_CITY
        3 -> AddressType.CITY_DISTRICT
        4 -> AddressType.DISTRICT_STREET
        5 -> AddressType.PROVINCE_CITY_DISTRICT_STREET
        6 -> AddressType.NONE
        else-> AddressType.DEFAULT
    }
}

/**
 * DEFAULT is left out, so users pick only among the seven explicit formats, listed in code order.
 */
fun getAddressTypeList(): List<AddressType> {
    val data: MutableList<AddressType> = ArrayList()
    data.add(AddressType.CITY)
    data.add(AddressType.DISTRICT)
    data.add(AddressType.PROVINCE_CITY)
    data.add(AddressType.CITY_DISTRICT)
    data.add(AddressType.DISTRICT_STREET)
    data.add(AddressType.PROVINCE_CITY_DISTRICT_STREET)
    data.add(AddressType.NONE)
    return data
}

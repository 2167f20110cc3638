/*
 * Numeric codes for the ways an address line can be shown, with DEFAULT as -1.
 */
package com.elnorio.meirishuiyinxiangji.location

enum class AddressType(val addressTypeValue: Int) {
    CITY(0),
    DISTRICT(1),
    PROVINCE_CITY(2),
    CITY_DISTRICT(3),
    DISTRICT_STREET(4),
    PROVINCE_CITY_DISTRICT_STREET(5),
    NONE(6),
    DEFAULT(-1)
}

package com.elnorio.meirishuiyinxiangji.marker

/**
 * 地址格式
 */
enum class AddressFormat(val intValue:Int) {

    /**
     * intValue codes run 1 to 7. NONE hides the address.
     */
    CITY(1), //xx市

    DISTRICT(2),//区县

    PROVINCE_CITY(3),//xx省xx市

    CITY_DISTRICT(4),//xx市xx区

    DISTRICT_STREET(5),//xx区xx街道

    PROVINCE_CITY_DISTRICT_STREET(6),//xx省xx市xx区xx街道

    NONE(7) //都不显示

}

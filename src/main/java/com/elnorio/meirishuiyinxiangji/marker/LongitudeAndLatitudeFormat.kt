package com.elnorio.meirishuiyinxiangji.marker

/**
 * 经纬度格式
 */
enum class LongitudeAndLatitudeFormat(val intValue: Int) {

    /**
     * intValue codes run 1 to 3. Each comment shows a sample.
     */
    FORMAT_ONE(1),//经度39.09098 纬度 102.00989

    FORMAT_TWO(2),//东经39°94' 北纬60°32'

    FORMAT_THREE(3),//39.09098,102.00989

}

/*
 * Weather display styles, each with an integer code stored in config content.
 */
package com.elnorio.meirishuiyinxiangji.marker

enum class WeatherFormat(val intValue: Int) {
    SIMPLE(1), COMPLEX(2)
}

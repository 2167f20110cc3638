/*
 * Lists date-format choices, each tagged with an integer code.
 */
package com.elnorio.meirishuiyinxiangji.marker

/**
 * 日期格式
 */
enum class DateFormat(val intValue: Int) {

    YEAR_WEEK_TIME(1),

    YEAR_WEEK(2),

    YEAR_TIME(3),

    WEEK_TIME(4),

    YEAR(5),

    WEEK(6),

    TIME(7)

}

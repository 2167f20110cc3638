/*
 * Lists watermark categories, each pairing an integer value with a Chinese display name.
 */
package com.elnorio.meirishuiyinxiangji.marker

/**
 * 水印的分类
 */
enum class MarkCategory(val categoryValue: Int, val categoryName: String){

    COMMON(1, "通用"),

    WORK(2, "工作"),

    ADDRESS(3, "地点"),

    TIME(4, "时间"),

    WEATHER(5, "天气"),

    DAILY(6, "日常")


}

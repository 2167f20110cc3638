/*
 * Defines each watermark type with a numeric code, a display name and an edit flag, and is
 * Serializable.
 */
package com.elnorio.meirishuiyinxiangji.marker

import java.io.Serializable

/**
 * typeValue runs from 0 to 17 in declaration order, so it equals the ordinal for each constant,
 * and canEdit is true for all 18.
 */
enum class MarkType(
    val typeValue: Int, val typeName: String, val canEdit: Boolean
) : Serializable {
    TIME_ADDRESS_WEATHER(0, "时间地点天气", true),

    CUSTOMER(1, "自定义水印", true),

    WORK_ATTENDANCE(2, "考勤打卡", true),

    PROJECT(3, "工程水印", true),

    DUTY(4, "执勤水印", true),

    BRAND(5, "品牌水印", true),

    EPIDEMIC(6, "疫情防控", true),

    LONGITUDE_LATITUDE(7, "经纬水印", true),

    STATE_GRID(8, "国家电网", true),

    WECHAT_BUSINESS(9, "微商水印", true),

    MEETING_RECORD(10, "会议记录水印", true),

    ADDRESS_CLOCK(11, "地点打卡", true),

    TIME(12, "时间水印", true),

    BIG_MOMENT(13, "大时刻水印", true),

    LITTLE_MOMENT(14, "小时刻水印", true),

    WEATHER(15, "每日天气水印", true),

    BABY_BIRTHDAY(16, "宝宝生日", true),

    TRAVEL_DAYS(17, "旅行天数", true),
}

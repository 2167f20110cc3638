/*
 * Turns a watermark category into its ordered list of types, and a single type into a newly built
 * marker view. getMarkTypeList answers which types a category offers, and getMarkViewByType
 * creates the BaseMarkView for one of them, bound to the Context passed in. Both are
 * when-expressions over enums with no else branch, so they must cover every constant: adding a
 * MarkType or MarkCategory will not compile until a branch is added here.
 */
package com.elnorio.meirishuiyinxiangji.marker

import android.content.Context
import com.elnorio.meirishuiyinxiangji.marker.view.AddressMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.BigTimeMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.BirthdayMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.BrandMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.CustomMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.DutyMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.EpidemicControlMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.LongitudeLatitudeMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.MeetingRecordMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.ProjectMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.SmallTimeMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.StateGridMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.TimeAddressWeatherMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.TimeMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.TravelMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.WeatherMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.WechatBusinessMarkerView
import com.elnorio.meirishuiyinxiangji.marker.view.WorkAttendanceMarkerView

/**
 * Builds a new view on every call and caches nothing, so a caller that wants to reuse one view
 * must keep the returned instance.
 */
fun getMarkViewByType(context: Context, markType: MarkType): BaseMarkView {
    return when (markType) {
        //一通用
        MarkType.TIME_ADDRESS_WEATHER -> {
            TimeAddressWeatherMarkerView(context)
        }
        MarkType.CUSTOMER -> {
            CustomMarkerView(context)
        }
        //二地点
        MarkType.ADDRESS_CLOCK -> {
            AddressMarkerView(context)
        }
        //三时间
        MarkType.TIME -> {
            TimeMarkerView(context)
        }
        MarkType.BIG_MOMENT -> {
            BigTimeMarkerView(context)
        }
        MarkType.LITTLE_MOMENT -> {
            SmallTimeMarkerView(context)
        }
        //四天气
        MarkType.WEATHER -> {
            WeatherMarkerView(context)
        }
        //五每日
        MarkType.BABY_BIRTHDAY -> {
            BirthdayMarkerView(context)
        }
        MarkType.TRAVEL_DAYS -> {
            TravelMarkerView(context)
        }
        //六工作
        MarkType.WORK_ATTENDANCE -> {
            WorkAttendanceMarkerView(context)
        }
        MarkType.PROJECT -> {
            ProjectMarkerView(context)
        }
        MarkType.DUTY -> {
            DutyMarkerView(context)
        }
        MarkType.EPIDEMIC -> {
            EpidemicControlMarkerView(context)
        }
        MarkType.LONGITUDE_LATITUDE -> {
            LongitudeLatitudeMarkerView(context)
        }
        MarkType.STATE_GRID -> {
            StateGridMarkerView(context)
        }
        MarkType.MEETING_RECORD -> {
            MeetingRecordMarkerView(context)
        }
        // BRAND and WECHAT_BUSINESS have views but appear in no list from getMarkTypeList, so they
        // are reached only when a caller passes the type directly.
        MarkType.BRAND -> {
            BrandMarkerView(context)
        }
        MarkType.WECHAT_BUSINESS -> {
            WechatBusinessMarkerView(context)
        }
    }
}

/**
 * Returns types in the order written, not by typeValue: WORK yields WORK_ATTENDANCE (2), PROJECT
 * (3), DUTY (4), EPIDEMIC (6), LONGITUDE_LATITUDE (7), STATE_GRID (8) and MEETING_RECORD (10),
 * skipping BRAND (5) and WECHAT_BUSINESS (9).
 */
fun getMarkTypeList(markCategory: MarkCategory): List<MarkType> {
    return when (markCategory) {
        MarkCategory.COMMON -> {
            listOf(MarkType.TIME_ADDRESS_WEATHER, MarkType.CUSTOMER)
        }
        MarkCategory.WORK -> {
            listOf(
                MarkType.WORK_ATTENDANCE,
                MarkType.PROJECT,
                MarkType.DUTY,
                MarkType.EPIDEMIC,
                MarkType.LONGITUDE_LATITUDE,
                MarkType.STATE_GRID,
                MarkType.MEETING_RECORD
            )
        }
        MarkCategory.TIME -> {
            listOf(MarkType.TIME, MarkType.BIG_MOMENT, MarkType.LITTLE_MOMENT)
        }
        // ADDRESS and WEATHER each hold exactly one type, so their lists never have more than one
        // entry.
        MarkCategory.ADDRESS -> {
            listOf(MarkType.ADDRESS_CLOCK)
        }
        MarkCategory.WEATHER -> {
            listOf(MarkType.WEATHER)
        }
        // DAILY pairs BABY_BIRTHDAY (16) with TRAVEL_DAYS (17), and no category returns an empty
        // list.
        MarkCategory.DAILY -> {
            listOf(MarkType.BABY_BIRTHDAY, MarkType.TRAVEL_DAYS)
        }
    }
}

/*
 * Turns the current location, weather and clock into display strings for markers, and stores each
 * marker type's settings as JSON in one private SharedPreferences file. The location and weather
 * formatters read LocationHelper.currentAddressBean and currentWeatherBean at call time, so they
 * show whatever was last stored there. When a bean is null they fall back to an empty string or
 * "无数据". The time helpers build a TimeBean from the system clock, and getTimeByDateFormat picks
 * parts of it by number. getMarkerConfig and saveMarkerConfig share the file name and key
 * constants, so data written under a key is read back from that same key.
 */
package com.elnorio.meirishuiyinxiangji.marker

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.sybeza.ConfigSingleton
import com.sybeza.util.putShareValue
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 进入不同标记业务的配置工具类
 */

private const val WORK_CONFIG_FILE = "workConfigFile"

// 时间地址天气
const val TIME_ADDRESS_WEATHER_CONFIG = "timeAddressWeatherConfig"
// 考勤打卡
const val WORK_ATTENDANCE_CONFIG = "workAttendanceConfig"
// 网格
const val STATE_GRID_CONFIG = "stateGridConfig"
// 项目
const val PROJECT_CONFIG = "projectConfig"
// 会议记录
const val MEETING_RECORD_CONFIG = "meetingRecordConfig"
// 客户
const val CUSTOM_CONFIG = "customConfig"
// 工作打卡
const val ADDRESS_CLOCK_CONFIG = "addressClockConfig"
// 天气
const val WEATHER_CONFIG = "weatherConfig"
// 时间
const val TIME_CONFIG = "timeConfig"
// 大时刻
const val BIG_TIME_CONFIG = "bigTimeConfig"
// 小时刻
const val SMALL_TIME_CONFIG = "smallTimeConfig"
// 宝宝生日
const val BABY_BIRTHDAY_CONFIG = "babyBirthdayConfig"
// 周游天数
const val TRAVEL_CONFIG = "travelConfig"
// 经纬度
const val LON_LAT_CONFIG = "lonAndLatConfig"
// 值班考勤
const val DUTY_CONFIG = "dutyConfig"
// 核酸检测
const val EPIDEMIC_CONFIG = "epidemicConfig"
// 微商
const val WECHAT_BUSINESS_CONFIG = "wechatBusinessConfig"

/**
 * 根据标记类型进入具体配置页面
 *
 * @param activity 当前activity
 * @param markType 页面类型
 */
fun gotoConfigByMarkerType(activity: AppCompatActivity, markType: MarkType) {
    // MarkType is passed as a Serializable extra, which is how MarkerConfigActivity reads it back;
    // if it is missing or of another type, that activity shows a toast and finishes.
    val intent = Intent(activity, MarkerConfigActivity::class.java)
    intent.putExtra(MarkerConfigActivity.BUNDLE_KEY_MARKER_TYPE, markType)
    // Request code 1028 is kept apart from 1029, the code MarkerConfigActivity forwards to its
    // fragment.
    activity.startActivityForResult(intent, 1028)
}

/**
 * 获取经纬度数据
 *
 * @param formatInt 格式
 */
fun getLongitudeLatitudeByFormat(formatInt: Int): String {
    // Stays empty when no address bean is available; formats other than 1 to 3 give longitude
    // first.
    var result = ""
    LocationHelper.currentAddressBean?.let {
        result = when (formatInt) {
            1 -> {  // 纬度,经度
                "${it.latitude}°N,${it.longitude}°E"
            }

            2 -> {  // 纬度,经度 度分秒
                // Each part is truncated, not rounded: latitude 31.2304 gives degree 31, 0.2304*60
                // = 13.824 gives minute 13, and 0.824*60 = 49.44 gives second 49, so "31°13'49"N".
                val latDeg = it.latitude.toInt()
                val latMin = ((it.latitude - latDeg) * 60).toInt()
                val latSec = (((it.latitude - latDeg) * 60 - latMin) * 60).toInt()
                val lonDeg = it.longitude.toInt()
                val lonMin = ((it.longitude - lonDeg) * 60).toInt()
                val lonSec = (((it.longitude - lonDeg) * 60 - lonMin) * 60).toInt()
                "$latDeg°$latMin'${latSec}\"N,$lonDeg°$lonMin'${lonSec}\"E"
            }

            3 -> {  // 度分格式
                // Same truncation as format 2 but stops at minutes, for example 31.2304 becomes
                // 31°13'.
                val latDeg = it.latitude.toInt()
                val latMin = ((it.latitude - latDeg) * 60).toInt()
                val lonDeg = it.longitude.toInt()
                val lonMin = ((it.longitude - lonDeg) * 60).toInt()
                "北纬${latDeg}°${latMin}',东经${lonDeg}°${lonMin}'"
            }

            else -> { // 经度,纬度
                "${it.longitude}°E,${it.latitude}°N"
            }
        }
    }
    return result
}

/**
 * 获取偏转角度格式
 */
fun getDegreeData(): String {
    // Returned as is when no address bean is available; otherwise the bearing string is passed
    // through without formatting.
    var result = "无数据"
    LocationHelper.currentAddressBean?.let {
        result = it.bearing
    }
    return result
}

/**
 * 获取海拔
 */
fun getAltitude(): String {
    var result = "无数据"
    LocationHelper.currentAddressBean?.let {
        result = it.altitude
    }
    return result
}

/**
 * 根据格式获取时间
 *
 * @param dateFormatInt   年月日 星期 时分 = 1
 *                        年月日 星期 = 2
 *                        年月日 时分 = 3
 *                        星期 时分 = 4
 *                        年月日 = 5
 *                        星期 = 6
 *                        时分 = 7
 */
fun getTimeByDateFormat(dateFormatInt: Int, timeBean: TimeBean = getTimeBean()): String {
    // Parts are joined with single spaces; for example, format 3 gives the date part, a space,
    // then the HH:mm part, and an unknown number behaves like 1.
    return when (dateFormatInt) {
        1 -> { // 年月日 星期 时分
            "${timeBean.year} ${timeBean.week} ${timeBean.time}"
        }

        2 -> { // 年月日 星期
            "${timeBean.year} ${timeBean.week}"
        }

        3 -> { // 年月日 时分
            "${timeBean.year} ${timeBean.time}"
        }

        4 -> { // 星期 时分
            "${timeBean.week} ${timeBean.time}"
        }

        5 -> {  // 年月日
            timeBean.year
        }

        6 -> {  // 星期
            timeBean.week
        }

        7 -> {  // 时分
            timeBean.time
        }

        else -> { // 年月日 星期 时分
            "${timeBean.year} ${timeBean.week} ${timeBean.time}"
        }
    }
}

/**
 * 获取当前时间的年月日 星期 时分
 */
fun getTimeBean(): TimeBean {
    // 格式化时间
    val formatter = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA)
    // The pattern puts exactly one space between date and time, so the split below always yields
    // two elements.
    val date = Date()// 获取当前时间
    val dateFormat = formatter.format(date)
    // 返回结果分割为年月日 时分两组
    val dateArray = dateFormat.split(" ")

    // 星期
    val calendar = Calendar.getInstance()
    // The weekday is read from a second clock reading in the default time zone, separate from the
    // formatted string above.
    calendar.timeInMillis = System.currentTimeMillis()
    val week: String = when (calendar.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> {
            "星期天"
        }

        Calendar.MONDAY -> {
            "星期一"
        }

        Calendar.TUESDAY -> {
            "星期二"
        }

        Calendar.WEDNESDAY -> {
            "星期三"
        }

        Calendar.THURSDAY -> {
            "星期四"
        }

        Calendar.FRIDAY -> {
            "星期五"
        }

        Calendar.SATURDAY -> {
            "星期六"
        }

        else -> ""
    }

    // Argument order is date part, HH:mm part, weekday.
    return TimeBean(dateArray[0], dateArray[1], week)
}

/**
 * 获取指定时间的日期，格式:yyyy-MM-dd
 *
 * @param date  时间
 */
fun getTimeByDate(date: Date): String {
    // 时间转换
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    return formatter.format(date)
}

/**
 * 获取指定时间的Date
 *
 * @param time  时间 格式:yyyy-MM-dd
 */
fun getDateByTime(time: String): Date {
    // 时间转换
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    // parse throws ParseException on text it cannot read, so the current-date fallback applies
    // only when parse returns null.
    return formatter.parse(time) ?: Date()
}

/**
 * Gives the years, months and days from a yyyy-MM-dd date to today, leaving out zero parts; the
 * day part falls back to "1天" in some cases, as shown below.
 */
fun birthdayToAge(time: String): String {
    // 转换为日期
    val birthdayDate = getDateByTime(time)
    val calendarBirthday = Calendar.getInstance()
    calendarBirthday.time = birthdayDate
    val birthdayYear = calendarBirthday.get(Calendar.YEAR)
    // Calendar.MONTH is zero-based, so 1 is added to both months; only their difference is used.
    val birthdayMonth = calendarBirthday.get(Calendar.MONTH) + 1
    val birthdayDay = calendarBirthday.get(Calendar.DAY_OF_MONTH)

    val calendarNow = Calendar.getInstance()
    val nowYear = calendarNow.get(Calendar.YEAR)
    val nowMonth = calendarNow.get(Calendar.MONTH) + 1
    val nowDay = calendarNow.get(Calendar.DAY_OF_MONTH)

    // A negative day difference borrows the days of last month, a negative month difference borrows
    // a year. For example, yearDiff 3, monthDiff 3, dayDiff 5 gives "3年3月5天".
    var yearDiff = nowYear - birthdayYear
    var monthDiff = nowMonth - birthdayMonth
    var dayDiff = nowDay - birthdayDay
    if (dayDiff < 0) {
        monthDiff--
        calendarNow.add(Calendar.MONTH, -1)
        // Days are borrowed from the month before the current one: on the 3rd, after a 30-day
        // month, with a birthday on the 20th, dayDiff becomes 3 - 20 + 30 = 13.
        dayDiff += calendarNow.getActualMaximum(Calendar.DAY_OF_MONTH)
    }
    if (monthDiff < 0) {
        // For example, a current month of 2 and a birth month of 5 give -3, which becomes 9 after
        // one year is borrowed.
        yearDiff--
        monthDiff += 12
    }
    // 至少为1天
    return if (yearDiff > 0) {
        // With a positive year count, a zero day count is shown as "1天" rather than dropped.
        if (monthDiff > 0) {
            if (dayDiff > 0) {
                "${yearDiff}年${monthDiff}月${dayDiff}天"
            } else {
                "${yearDiff}年${monthDiff}月" + "1天"
            }
        } else {
            if (dayDiff > 0) {
                "${yearDiff}年${dayDiff}天"
            } else {
                "${yearDiff}年" + "1天"
            }
        }
    } else {
        // A zero or negative year count ends up here. Months with zero days show only the month,
        // and with no whole months or days the result is "1天".
        if (monthDiff > 0) {
            if (dayDiff > 0) {
                "${monthDiff}月${dayDiff}天"
            } else {
                "${monthDiff}月"
            }
        } else {
            if (dayDiff > 0) {
                "${dayDiff}天"
            } else {
                "${1}天"
            }
        }
    }
}

/**
 * 获取天气数据
 *
 * @param formatInt 格式
 *                  天气 温度（单位为摄氏度）=1
 *                  天气 温度（单位为摄氏度） 风向 风力 湿度=2
 */
fun getWeatherByFormat(formatInt: Int): String {
    // Stays empty when no weather bean exists or the format is neither 1 nor 2.
    var result = ""
    LocationHelper.currentWeatherBean?.let {
        when (formatInt) {
            1 -> {  // 天气 温度（单位为摄氏度）
                result = "${it.weather} ${it.temperature}°C"
            }

            2 -> { // 天气 温度（单位为摄氏度） 风向 风力 湿度
                // For example "晴 25°C 东风3级 湿度60%": the wind direction is followed by 风, and the
                // power by 级.
                result =
                    "${it.weather} ${it.temperature}°C ${it.windDirection}风${it.windPower}级 湿度${it.humidity}%"
            }
        }
    }
    return result
}

/**
 * 获取地址数据
 *
 * @param formatInt 格式
 *                  城市  = 1
 *                  县/区 = 2
 *                  省+市 = 3
 *                  市+县/区 = 4
 *                  县/区+道路 = 5
 *                  省+市+县/区+道路 = 6
 */
fun getAddressByFormat(formatInt: Int): String {
    // Empty when there is no address bean or the format is outside 1 to 6; parts are joined with
    // no separator.
    var result = ""
    LocationHelper.currentAddressBean?.let {
        when (formatInt) {
            1 -> {  // 城市
                result = it.city
            }
            2 -> { // 县/区
                result = it.district
            }
            3 -> { // 省+市
                result = it.province + it.city
            }
            4 -> { // 市+县/区
                result = it.city + it.district
            }
            5 -> { // 县/区+道路
                result = it.district + it.street
            }
            6 -> { // 省+市+县/区+道路
                result = it.province + it.city + it.district + it.street
            }
        }
    }
    return result
}

/**
 * 获取详细地址
 *
 * @param isShow    是否显示
 */
fun getAoiName(isShow: Boolean = LocationHelper.isShowPlace): String {
    // The default argument reads LocationHelper.isShowPlace at each call, so a hidden place or a
    // missing bean both give an empty string.
    var result = ""
    LocationHelper.currentAddressBean?.let {
        if (isShow) {
            result = it.aoiName
        }
    }
    return result
}

/**
 * 获取水印配置数据
 *
 * @param markerKey 水印配置类型，使用水印配置文件中用markerKey作键值存储
 * @param clazz     数据类型
 */
fun <T> getMarkerConfig(markerKey: String, clazz: Class<T>): T? {
    val sharedPreferences =
        ConfigSingleton.appContext.getSharedPreferences(WORK_CONFIG_FILE, Context.MODE_PRIVATE)
    // A missing key and a stored empty string both read as empty and produce null below.
    val result = sharedPreferences.getString(markerKey, "") as String
    if (result.isEmpty()) {
        return null
    } else {
        // Gson builds a new instance of clazz from the stored JSON; text that is not valid JSON
        // makes Gson throw instead of returning null.
        return Gson().fromJson(result, clazz)
    }
}

/**
 * 保存水印配置数据
 *
 * @param markerKey 水印配置类型，使用水印配置文件中用markerKey作键值存储
 * @param markerConfig 水印配置
 */
fun saveMarkerConfig(markerKey: String, markerConfig: Any) {
    // Serialized with Gson, so the caller must read it back with a class that matches this
    // object's fields.
    val json = Gson().toJson(markerConfig)
    putShareValue(WORK_CONFIG_FILE, markerKey, json)
}

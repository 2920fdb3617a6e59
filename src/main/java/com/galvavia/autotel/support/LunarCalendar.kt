package com.galvavia.autotel.support

import android.icu.util.ChineseCalendar
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * A solar (Gregorian) date read as its Chinese lunar date through Android's own ChineseCalendar:
 * the lunar year by its stem-branch name (甲辰) and animal (龙), the month (四月, a leap one 闰四月)
 * and the day (廿三); and the festivals, solar or lunar, of a date.
 */
class LunarCalendar(private val calendar: Calendar = Calendar.getInstance()) {

    /**
     * The lunar date is read once, on first use, so later changes to the calendar passed in are
     * not seen.
     */
    private val lunar by lazy { lunarOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)) }

    /** The lunar month and day of the date: ("四月", "廿三"). */
    fun datePair(): Pair<String, String> = Pair(lunar.monthName, lunar.dayName)

    /** The animal of the date's lunar year: "龙". */
    fun yearText(): String = ANIMALS[lunar.branch]

    /**
     * The lunar date of a "yyyy-MM-dd HH" time: "cY" the year (甲辰年), "cM" the month (四月), "cD"
     * the day (廿三). Empty when the text is not such a time.
     */
    fun lunarFields(dayTime: String): Map<String, String> {
        val time = try {
            // The text is read in the default time zone. Text after the hour, e.g. minutes, is
            // ignored.
            SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA).parse(dayTime)
        } catch (e: ParseException) {
            null
        } ?: return emptyMap()
        val solar = Calendar.getInstance().apply { this.time = time }
        val date = lunarOf(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH))
        return mapOf("cY" to date.yearName + "年", "cM" to date.monthName, "cD" to date.dayName)
    }

    /** The festivals of the solar date (month 1 to 12), solar first, joined by a space; "" when none. */
    fun getFestival(year: Int, month: Int, day: Int): String {
        val festivals = arrayListOf<String>()
        // E.g. 1 October is 10 * 100 + 1 = 1001, "国庆节".
        SOLAR_FESTIVALS[month * 100 + day]?.let { festivals.add(it) }
        val date = lunarOf(year, month, day)
        // A leap month never has a festival: e.g. the 5th of a leap fifth month is not 端午节.
        if (!date.leap) LUNAR_FESTIVALS[date.month * 100 + date.day]?.let { festivals.add(it) }
        // The 12th month has 29 or 30 days, so New Year's Eve is found from the next day rather
        // than from a day number.
        if (date.lastOfYear) festivals.add("除夕")
        return festivals.joinToString(" ")
    }

    private class LunarDate(val cycleYear: Int, val month: Int, val leap: Boolean, val day: Int, val lastOfYear: Boolean) {
        /**
         * cycleYear runs 1 to 60 with 1 as 甲子. E.g. 41 gives stem 0 and branch 4: 甲辰, the year of
         * the 龙.
         */
        val stem get() = (cycleYear - 1) % 10
        val branch get() = (cycleYear - 1) % 12
        val yearName get() = STEMS[stem].toString() + BRANCHES[branch]
        val monthName get() = (if (leap) "闰" else "") + MONTHS[month - 1] + "月"
        val dayName get() = when {
            // E.g. day 10 is 初十, 15 is 十五, 23 is 廿三.
            day <= 10 -> "初" + NUMBERS[day - 1]
            day < 20 -> "十" + NUMBERS[day - 11]
            day == 20 -> "二十"
            day < 30 -> "廿" + NUMBERS[day - 21]
            else -> "三十"
        }
    }

    companion object {
        private const val STEMS = "甲乙丙丁戊己庚辛壬癸"
        private const val BRANCHES = "子丑寅卯辰巳午未申酉戌亥"
        private val ANIMALS = arrayOf("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪")
        private val MONTHS = arrayOf("正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")
        private val NUMBERS = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

        /** Keyed by month * 100 + day. */
        private val SOLAR_FESTIVALS = mapOf(101 to "元旦", 214 to "情人节", 308 to "妇女节", 312 to "植树节",
            501 to "劳动节", 504 to "青年节", 601 to "儿童节", 701 to "建党节", 801 to "建军节", 910 to "教师节",
            1001 to "国庆节", 1225 to "圣诞节")

        /** Keyed by lunar month * 100 + day; a leap month has none. */
        private val LUNAR_FESTIVALS = mapOf(101 to "春节", 115 to "元宵节", 202 to "龙抬头", 505 to "端午节",
            707 to "七夕", 715 to "中元节", 815 to "中秋节", 909 to "重阳节", 1208 to "腊八节", 1223 to "小年")

        /** The lunar date of a solar one (month 1 to 12), read at its noon. */
        private fun lunarOf(year: Int, month: Int, day: Int): LunarDate {
            val chinese = ChineseCalendar()
            // The date is read at noon rather than midnight, which keeps the instant well inside
            // the solar day.
            chinese.timeInMillis = GregorianCalendar(year, month - 1, day, 12, 0).timeInMillis
            val next = chinese.clone() as ChineseCalendar
            next.add(ChineseCalendar.DAY_OF_MONTH, 1)
            // The next day being day 1 of month 0, not a leap month, means it is the lunar new
            // year.
            val lastOfYear = next.get(ChineseCalendar.MONTH) == 0 && next.get(ChineseCalendar.IS_LEAP_MONTH) == 0 &&
                next.get(ChineseCalendar.DAY_OF_MONTH) == 1
            // ChineseCalendar's MONTH is 0-based, so 1 is added to give 1 to 12.
            return LunarDate(chinese.get(ChineseCalendar.YEAR), chinese.get(ChineseCalendar.MONTH) + 1,
                chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1, chinese.get(ChineseCalendar.DAY_OF_MONTH), lastOfYear)
        }
    }
}

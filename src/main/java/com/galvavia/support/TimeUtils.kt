/*
 * Groups helpers for formatting and parsing dates, relative time labels, click throttling, unit
 * conversion, string checks and Android device queries. The date helpers build a new
 * SimpleDateFormat on each call with Locale.CHINA or the default locale, so no formatter is shared
 * between calls. parseDate falls back to the current time on failure, and convertDateFormat and
 * the extension functions inherit that fallback. The only shared state is the three click fields,
 * which isRapidClick and isIntervalPassed read and overwrite, so reading either getter has a side
 * effect.
 */
package com.galvavia.support

import android.Manifest
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView

import com.galvavia.service.AutoAddFriendService
import com.zzwx.log.Logger

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * 时间处理工具类
 */
object TimeUtils {
    /**
     * Time of the last click that isRapidClick let through; a click it rejects leaves this
     * unchanged.
     */
    private var lastClickTime = 0L
    /**
     * Minimum gap in milliseconds that isIntervalPassed requires.
     */
    private var clickInterval = 1 * 1000
	/**
	 * Time of the last isIntervalPassed check, stored whether or not that check passed.
	 */
	private var lastIntervalTime = 0L

    /**
     * 是否是连续快速点击(0.5s)
     *
     * @return true表示是重复点击
     */
    @JvmStatic
    val isRapidClick: Boolean
        get() {
            val curClickTime = System.currentTimeMillis()
            val timeDe = 500
            // The lower bound of 0 treats a clock moved backwards as a normal click. Example:
            // clicks at 1000 and 1300 ms give 300 < 500, so the second is rapid and lastClickTime
            // stays 1000, and a third click at 1600 passes.
            if (0 < curClickTime - lastClickTime && curClickTime - lastClickTime < timeDe) {
                return true
            }
            lastClickTime = curClickTime
            return false
        }

    /**
     * 间隔指定的时间才可以再次点击
     * @return true 可以通过拦截，false 需拦截
     */
    @JvmStatic
    val isIntervalPassed: Boolean
        get() {
            val curClickTime = System.currentTimeMillis()
            val isOk = curClickTime - lastIntervalTime >= clickInterval
            // Because the time is stored even when the check fails, repeated attempts push the
            // window forward: checks at 0, 800 and 1500 ms after a pass all return false.
            this.lastIntervalTime = curClickTime
            return isOk
        }

    /**
     * Compares the build brand ignoring case.
     */
    @JvmStatic
    val isXiaomi: Boolean
        get() = "xiaomi".equals(android.os.Build.BRAND, true)

	/**
	 * 格式化日期
	 *
	 * @param date         时间
	 * @param template     日期格式
	 * @return 格式化后的日期字符串
	 */
	@JvmStatic
	fun formatDate(date: Date, template: String): String {
		// Locale.CHINA fixes month and AM/PM names whatever the device language.
		val sdf = SimpleDateFormat(template, Locale.CHINA)
		return sdf.format(date)
	}

    /**
     * 解析时间字符串
     *
     * @param source       时间
     * @param template     日期格式
     * @return 解析后的日期，解析失败时为当前时间
     */
	@JvmStatic
	fun parseDate(source: String, template: String): Date {
		val sdf = SimpleDateFormat(template, Locale.CHINA)
		var date: Date? = null
		try {
			date = sdf.parse(source)
		} catch (e: ParseException) {
			e.printStackTrace()
		}
		// A ParseException is swallowed and the current time is returned, so callers cannot tell
		// bad input from a string meaning now.
		return date ?: Date()
	}

    /**
     * 转化时间格式
     *
     * @param source         时间
     * @param sourceTemplate 旧的日期格式
     * @param destTemplate   转化为的日期格式
     * @return 转化后的结果
     */
	@JvmStatic
	fun convertDateFormat(source: String, sourceTemplate: String, destTemplate: String): String {
		// Unparseable input yields the current time rendered in destTemplate rather than an error.
		val oldTime = parseDate(source, sourceTemplate)
		return formatDate(oldTime, destTemplate)
	}

	/**
	 * 按指定格式格式化时间戳
	 */
	@JvmStatic
	fun formatTimestamp(timestamp: Long, template: String, inSeconds: Boolean = false): String {
		// Example: 1500 with inSeconds true becomes 1500000 ms before formatting.
		val longOfTime = if (inSeconds) {
			timestamp * 1000
		} else {
			timestamp
		}
		return formatDate(Date(longOfTime), template)
	}

    @JvmStatic
    fun joinToString(list: Collection<Any?>?, separator: String): String? {
        // Null input returns null, while an empty collection gives an empty string.
        if (list == null) {
            return null
        }
        val result = StringBuilder()
        list.forEach { value ->
            if (result.isNotEmpty()) {
                result.append(separator)
            }
            result.append(value)
        }
        return result.toString()
    }

    @JvmStatic
    fun <T> List<T>.joinList(separator: String): String? = joinToString(this, separator)

    /**
     * Builds a Chinese relative label for a millisecond timestamp: minutes or hours ago within a
     * day, yesterday or the day before with a 12-hour clock within 72 hours, then month-day,
     * last-year, year-before or full-date labels from calendar fields.
     */
    @JvmStatic
	fun formatRelativeTime(date: Long): String {
		val now = Calendar.getInstance()
		val other = Calendar.getInstance()
		other.timeInMillis = date
		val notFurther = other.time
		var result = ""
		val fmt = SimpleDateFormat("aa hh:mm", Locale.getDefault())

		// A future timestamp gives a negative diff and lands in the under-one-minute branch,
		// returning the just-now label.
		val diff = now.timeInMillis - other.timeInMillis

		when {
			diff < 24 * 60 * 60 * 1000 -> // within one day
				when {
					diff < 60 * 60 * 1000 -> // within one hour
						if (diff < 60 * 1000) { // within one minute
							result = "刚刚"
						} else {
							result = "${diff / (60 * 1000)}分钟前"
						}
					else -> result = "${diff / (60 * 60 * 1000)}小时前"
				}
			diff < 72 * 60 * 60 * 1000 -> { // within three days
				// Whole days by integer division: 30 h gives 1 (yesterday) and 50 h gives 2 (the
				// day before). Here the time follows the label with no space, unlike the calendar
				// branch below.
				result = if ((diff / (24 * 60 * 60 * 1000)).toInt() == 1) {
					"昨天"
				} else {
					"前天"
				}
				result += fmt.format(other.time)
			}
			else -> {
				val monthFormat = SimpleDateFormat("MM月dd日 aa hh:mm", Locale.getDefault())
				val yearFormat = SimpleDateFormat("yyyy年MM月dd日 aa hh:mm", Locale.getDefault())
				when {
					// Only reached when diff is at least 72 hours, so the checks below compare
					// calendar fields, not elapsed time.
					now.get(Calendar.YEAR) - other.get(Calendar.YEAR) < 1 -> {
						if (now.get(Calendar.MONTH) - other.get(Calendar.MONTH) < 1) {
							// Day-of-month difference within the same month; for example the 20th
							// against the 17th gives 3, which uses the month-day format.
							val diffDayNum = now.get(Calendar.DAY_OF_MONTH) - other.get(Calendar.DAY_OF_MONTH)
							when (diffDayNum) {
								0 -> {
									val diffHour = now.get(Calendar.HOUR_OF_DAY) - other.get(Calendar.HOUR_OF_DAY)
									result = if (diffHour < 1) {
										val diffMinute = now.get(Calendar.MINUTE)
										if (diffMinute < 1) "刚刚" else "${diffMinute}分钟前"
									} else {
										"${diffHour}小时前"
									}
								}
								1 -> result = "昨天 " + fmt.format(notFurther)
								2 -> result = "前天 " + fmt.format(notFurther)
								else -> result = monthFormat.format(notFurther)
							}
						} else {
							result = monthFormat.format(notFurther)
						}
					}
					// Year differences of 1 and 2 put last-year or year-before prefixes on the
					// month-day format; larger gaps show the full year.
					now.get(Calendar.YEAR) - other.get(Calendar.YEAR) == 1 -> result = "去年" + monthFormat.format(notFurther)

					now.get(Calendar.YEAR) - other.get(Calendar.YEAR) == 2 -> result = "前年" + monthFormat.format(notFurther)

					else -> result = yearFormat.format(notFurther)
				}
			}
		}
		return result
	}

    @JvmStatic
    fun formatString(context: Context, sAgeFormat1: String, vararg args: Any?): String {
        // Formats with the JVM default locale through String.format.
        return String.format(sAgeFormat1, *args)
    }

    /**
     * Requires exactly 11 digits: 1, then one of 3, 4, 5, 7, 8 or 9, then nine digits. Null is
     * treated as empty and fails.
     */
    @JvmStatic
    fun isPhoneNumber(phoneNumber: String?): Boolean = Regex("[1][345789]\\d{9}").matches(phoneNumber?:"")

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 临时置为失效状态，用于防重复点击
     */
    @JvmStatic
    fun disableViewTemporarily(view: View?) {
        view?.isEnabled = false
        // Re-enables the view after 500 ms through its message queue; the lambda holds the view
        // until then.
        view?.postDelayed({view.isEnabled = true}, 500)
    }

    @JvmStatic
    fun isEmail(strEmail: String): Boolean {
        // Surrounding whitespace is allowed. The local part is word characters with optional dot
        // or hyphen segments, and the domain must end in a dot followed by letters.
        val strPattern = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$"
        val p = Pattern.compile(strPattern)
        val m = p.matcher(strEmail)
        return m.matches()
    }

	@JvmStatic
	fun convertDpToPx(context: Context, dp: Int): Int {
		val resources = context.resources
		// Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
		// 28.
		return (TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP,
			dp.toFloat(),
			resources.displayMetrics
		) + 0.5f).toInt()
	}

    @JvmStatic
    fun convertDpToPxWithSystemDensity(dp: Int): Int {
        val resources = Resources.getSystem()
        // Uses the system resources' density and truncates without rounding, so 10 dp at 2.75
        // gives 27, unlike convertDpToPx.
        return (dp * resources.displayMetrics.density).toInt()
    }

	/** The device's total memory in KB (ActivityManager.MemoryInfo.totalMem). */
	@JvmStatic
	fun getMemorySize(context: Context): Long {
		val info = ActivityManager.MemoryInfo()
		(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
		return info.totalMem / 1024
	}

	@JvmStatic
	fun getScreenSize(context: Context): IntArray {
		val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager?
		val outMetrics = DisplayMetrics()
		// If the window service is absent, the metrics keep their defaults and zeros are returned.
		wm?.defaultDisplay?.getMetrics(outMetrics)
		return intArrayOf(outMetrics.widthPixels, outMetrics.heightPixels)
	}

	@JvmStatic
	fun isHttpUrl(url: CharSequence?): Boolean {
		return url?.run {
			// Matches the scheme anywhere in the text, not only at the start, and the match is
			// case-sensitive.
			contains("http://") || contains("https://")
		} ?: false
	}

    // 重设WebView的cookies状态
    @JvmStatic
    fun resetWebCookies(mWebView: WebView, cookies: List<okhttp3.Cookie>) {
        // Cookies are replaced only when settings is non-null, but the reload below runs in every
        // case.
        if (mWebView.settings != null) {
            val cookieManager = CookieManager.getInstance()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(mWebView, true)
                cookieManager.setAcceptCookie(true)
                // Existing cookies are cleared before the list is written, so the WebView is left
                // with just the given cookies. The null callbacks mean the removal does not report
                // back.
                cookieManager.removeSessionCookies(null)
                cookieManager.removeAllCookies(null)
                for (cookie in cookies) {
                    // The URL comes from the cookie's secure flag and domain; the full Cookie
                    // string carries the path and attributes.
                    cookieManager.setCookie((if (cookie.secure()) "https://" else "http://") + cookie.domain(), cookie.toString())
                }
                // flush persists cookies on API 21 and later; older releases use
                // CookieSyncManager.sync in the branch below.
                cookieManager.flush()
            } else {
                // The sync manager must exist before getInstance is called for the final sync.
                CookieSyncManager.createInstance(mWebView.context)
                cookieManager.setAcceptCookie(true)
                cookieManager.removeSessionCookie()
                cookieManager.removeAllCookie()
                for (cookie in cookies) {
                    cookieManager.setCookie((if (cookie.secure()) "https://" else "http://") + cookie.domain(), cookie.toString())
                }
                CookieSyncManager.getInstance().sync()
            }
        }
        mWebView.reload()
    }

    @JvmStatic
    fun isWeChatInstalled(context: Context): Boolean {
        val packageManager = context.getPackageManager() // 获取packagemanager
        // Scans every installed package for the WeChat package name and stops at the first match.
        val pinfoList = packageManager.getInstalledPackages(0) // 获取所有已安装程序的包信息
        if (pinfoList != null) {
            for (i in pinfoList.indices) {
                val pinfo = pinfoList.get(i)
                val pName = pinfo.packageName // 得到该应用程序的包名
                if (pName.equals("com.tencent.mm")) {
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    fun launchWeChat(context: Context) {
        val intent = Intent()
        // Targets WeChat's launcher activity explicitly; startActivity throws
        // ActivityNotFoundException if it cannot be resolved.
        val comp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        intent.setAction(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // NEW_TASK lets this start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.setComponent(comp)
        context.startActivity(intent)
    }

    @JvmStatic
    fun maskString(str: String?): String? {

        var maskCount = 0 // 当前字符的位置
        val maskStringBuilder = StringBuilder()
        // Null and strings of up to 6 characters are returned unchanged.
        if (str != null && str.length > 6) {
            for (i in str.indices) {
                var s = str[i]
                // Keeps the first three and last four characters. An 11-character string masks
                // indices 3 to 6, so abcdefghijk becomes abc****hijk. At length 7 the range is
                // empty and nothing is masked.
                if (maskCount >= 3 && maskCount <= str.length - 5) {
                    s = '*'
                }
                maskCount++
                maskStringBuilder.append(s)
            }
            return maskStringBuilder.toString()
        }
        return str
    }

    @JvmStatic
    fun isScreenOn(context: Context): Boolean {
        // Without the WAKE_LOCK permission this reports false whatever the actual screen state.
        if (!hasPermission(context, Manifest.permission.WAKE_LOCK)) {
            return false
        }

        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // API 20 and above read isInteractive; older versions read isScreenOn.
        return if (Build.VERSION.SDK_INT >= 20) pm.isInteractive else pm.isScreenOn
    }

    @JvmStatic
    fun isDeviceAwakeAndUnlocked(context: Context): Boolean {
        // Also returns false without DISABLE_KEYGUARD. Otherwise the screen check must pass and
        // the keyguard must not restrict input.
        if (!hasPermission(context, Manifest.permission.DISABLE_KEYGUARD)) {
            return false
        }
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return isScreenOn(context) && !km.inKeyguardRestrictedInputMode()
    }
	@JvmStatic
	fun isAccessibilityServiceEnabled(mContext: Context): Boolean {
		// Expected entry in the enabled-services list: package name, a slash, then the service's
		// fully qualified class name.
		val service = mContext.packageName + "/" + AutoAddFriendService::class.java.canonicalName
		var accessibilityEnabled =
			try {
				mContext.applicationContext.let {
					Settings.Secure.getInt(it.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED)
				}.apply {
					Logger.d("accessibilityEnabled = $this")
				}
			} catch (e: Settings.SettingNotFoundException) {
				Logger.e("Error finding setting, default accessibility to not found: " + e.message)
				// A missing setting is treated as accessibility being off.
				0
			}
		// Splits the colon-separated list of enabled service component names.
		val stringColonSplitter = TextUtils.SimpleStringSplitter(':')

		if (accessibilityEnabled == 1) {
			Logger.d("***ACCESSIBILITY IS ENABLED*** -----------------")
			mContext.applicationContext.let {
				val settingValue = Settings.Secure.getString(
					it.contentResolver,
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
				)
				if (settingValue != null) {
					stringColonSplitter.setString(settingValue)
					while (stringColonSplitter.hasNext()) {
						val accessibilityService = stringColonSplitter.next()
						Logger.d("-------------- > accessibilityService :: $accessibilityService $service")
						// Each component name is compared to the expected entry, ignoring case.
						if (accessibilityService.equals(service, ignoreCase = true)) {
							Logger.d("We've found the correct setting - accessibility is switched on!")
							return true
						}
					}
				}
			}
		} else {
			Logger.d("***ACCESSIBILITY IS DISABLED***")
		}
		return false
	}

	@JvmStatic
	fun isTouchInsideView(view: View?, event: MotionEvent): Boolean {
		// Raw coordinates are screen-relative, matching getLocationOnScreen.
		return isPointInView(view, event.rawX.toInt(), event.rawY.toInt())
	}

	@JvmStatic
	fun isPointInView(view: View?, rawX: Int, rawY: Int): Boolean {
		view?.run {
			val location = IntArray(2)
			getLocationOnScreen(location)
			val left = location[0]
			val top = location[1]
			val right = left + measuredWidth
			val bottom = top + measuredHeight
			// Every edge is inclusive and the box uses the measured size, so an unmeasured view
			// covers only its top-left point.
			return top <= rawY && bottom >= rawY && left <= rawX && right >= rawX
		}
		return false
	}

	@JvmStatic
	fun formatDuration(msec: Long, hourName: String = "时", minuteName: String = "分", secondName: String = "秒"): String {
		// The value is split as seconds: 3725 gives 1 hour, 2 minutes and 5 seconds, formatted as
		// 1时02分05秒.
		val sec = msec % 60
		val mins = msec / 60 % 60
		val hours = msec / 60 / 60
		return when {
			hours > 0 -> String.format("%d$hourName%02d$minuteName%02d$secondName", hours, mins, sec)
			// Below an hour the leading unit is unpadded, so 65 gives 1分05秒. Under a minute only
			// seconds show.
			mins > 0 -> String.format("%d$minuteName%02d$secondName", mins, sec)
			else -> String.format("%d$secondName", sec)
		}
	}

	@JvmStatic
	fun getStartOfDayMillis(timestamp: Long): Long {
		// Formatting to a day string and parsing it back drops the time of day, giving local
		// midnight in the default time zone.
		val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
		val dateStr = sdf.format(Date(timestamp))
		return sdf.parse(dateStr).time
	}

	@JvmStatic
	fun formatSmartDate(timestamp: Long, dayPattern: String ="aa hh:mm"
		, weekPattern: String = "MM月dd日 HH:mm EEE"
		, yearPattern: String = "MM月dd日 HH:mm"
		, overYearPattern: String = "yyyy年MM月dd日 HH:mm"
		, withTodayPrefix: Boolean = false): String {
		// 简单判断时间戳是否毫秒单位，是秒的话转换成毫秒
		val longOfTime = if (timestamp < 1000000000000) timestamp * 1000 else timestamp
		val time = Date(longOfTime)
		val todayDate = Date()
		val todayMillis = todayDate.time
		val startOfTodayMillis = getStartOfDayMillis(todayMillis)
		// Future or non-positive times take the upcoming-time branch. A non-positive time has a
		// negative diff and returns the just-now label, as does anything less than a minute ahead.
		if (longOfTime > todayMillis || longOfTime <= 0) {
			val diff = longOfTime - todayMillis
			if (diff < 60 * 1000) {
				return "刚刚"
			}
			// Milliseconds left until next midnight. At 22:00 this is 2 h, so a time 3 h ahead
			// falls in the tomorrow branch.
			val nextDay = startOfTodayMillis + 24 * 60 * 60 * 1000L - todayMillis
			return when {
				diff < nextDay -> "今天 ${formatDate(time, dayPattern)}"
				diff < nextDay + 24 * 60 * 60 * 1000L -> "明天 ${formatDate(time, dayPattern)}"
				// Times up to a week past tomorrow use the weekday pattern.
				diff < nextDay + 24 * 60 * 60 * 1000L * 7 -> formatDate(time, weekPattern)
				else -> if (todayDate.year == time.year) formatDate(time, yearPattern) else formatDate(time, overYearPattern)
			}
		}
		// Past times measure how long ago they were.
		val diff = todayMillis - longOfTime
		if (diff < 60 * 1000) {
			return "刚刚"
		}
		// From one to two minutes always reads as one minute ago. Up to 50 minutes shows the
		// minute count, so 125 s gives 2分钟前.
		if (diff < 2 * 60 * 1000) {
			return "1分钟前"
		}
		if (diff < 50 * 60 * 1000) {
			return "${diff / (60 * 1000)}分钟前"
		}
		val oneDayMillis = 24 * 60 * 60 * 1000L
		return when {
			// todayMillis minus startOfTodayMillis is the time since midnight. At 10:00, a time 9
			// h ago counts as today and one 20 h ago as yesterday.
			diff < todayMillis - startOfTodayMillis -> "${if (withTodayPrefix) "今天 " else ""}${formatDate(time, dayPattern)}"
			diff < todayMillis - startOfTodayMillis + oneDayMillis -> "昨天 ${formatDate(time, dayPattern)}"
			diff < todayMillis - startOfTodayMillis + oneDayMillis * 2 -> "前天 ${formatDate(time, dayPattern)}"
			diff < todayMillis - startOfTodayMillis + oneDayMillis * 7 -> formatDate(time, weekPattern)
			// Date.year is the years-since-1900 field, so equal values mean the same calendar
			// year.
			todayDate.year == time.year -> formatDate(time, yearPattern)
			else -> formatDate(time, overYearPattern)
		}
	}
}

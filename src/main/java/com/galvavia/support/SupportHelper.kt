/*
 * Persists user settings in the TeleStorage singleton and builds the server endpoint URLs the app
 * calls. AppSettings is a thin layer over TeleStorage: each getter supplies its own default when a
 * key is absent, and several setters remove the key on empty input so that default comes back. A
 * few setters change more than their own key: clearing the login username also drops the password,
 * and turning off page-index remembering also turns off page-index refresh. MpApiUrls and
 * MainApiUrls join fixed paths onto host strings read from app string resources through
 * BaseApplication. Those URLs are computed when each object is first touched, so BaseApplication
 * must already hold its instance by then.
 */
package com.galvavia.support

import android.media.MediaRecorder
import android.text.TextUtils
import com.galvavia.common.BaseApplication
import com.galvavia.common.TeleStorage
import com.galvavia.model.manager.Department
import com.galvavia.model.manager.OrganizationTree
import com.galvavia.telcore.R
import com.zzwx.utils.Utility
import java.io.File
import org.json.JSONObject

/**
 * Holds no state of its own; it only groups the two nested concerns, stored settings and endpoint
 * URLs.
 */
object SupportHelper {
    /**
     * No value is cached here, so every read goes back to TeleStorage and sees the latest write
     * made through any path.
     */
    object AppSettings {
        /**
         * Defaults to false until setAutoSave has stored a value.
         */
        val isAutoSave: Boolean
            get() = TeleStorage.instance.getBoolean("auto_save", false)

        /**
         * Hands back whatever putBoolean returns, so the caller gets the TeleStorage result rather
         * than Unit.
         */
        fun setAutoSave(enabled: Boolean): TeleStorage {
            return TeleStorage.instance.putBoolean("auto_save", enabled)
        }

        /**
         * The type is nullable so the setter can take null, but the getter applies !! to getString
         * with an empty-string default, so a null from storage would throw here instead of being
         * returned.
         */
        var defaultLoginUsername: String?
            get() = TeleStorage.instance.getString("default_login_username", "")!!
            set(username) {
                // Null or empty clears both the username and the password, so a saved password is
                // never left behind without its username.
                if (TextUtils.isEmpty(username)) {
                    TeleStorage.instance.remove("default_login_username")
                    TeleStorage.instance.remove("default_login_password")
                } else {
                    TeleStorage.instance.putString("default_login_username", username)
                }
            }

        var defaultLoginPassword: String?
            get() = TeleStorage.instance.getString("default_login_password", "")!!
            set(password) {
                // Clearing the password leaves the stored username in place; only the username
                // setter removes both.
                if (TextUtils.isEmpty(password)) {
                    TeleStorage.instance.remove("default_login_password")
                } else {
                    TeleStorage.instance.putString("default_login_password", password)
                }
            }

        /**
         * Defaults to false when the key has never been written.
         */
        var isCallWarning: Boolean
            get() = TeleStorage.instance.getBoolean("CALL_WARNING", false)
            set(enabled) {
                TeleStorage.instance.putBoolean("CALL_WARNING", enabled)
            }

        /**
         * Falls back to 30 until setCallWarningTime stores a value; no range check is applied on
         * either side.
         */
        val callWarningTime: Int
            get() = TeleStorage.instance.getInt("CALL_WARNING_TIME", 30)

        fun setCallWarningTime(time: Int): TeleStorage {
            return TeleStorage.instance.putInteger("CALL_WARNING_TIME", time)
        }

        /**
         * Falls back to 25; any Int passed to setCallWarningCallCount is stored unchecked.
         */
        val callWarningCallCount: Int
            get() = TeleStorage.instance.getInt("CALL_WARNING_CALL_COUNT", 25)

        fun setCallWarningCallCount(callCount: Int): TeleStorage {
            return TeleStorage.instance.putInteger("CALL_WARNING_CALL_COUNT", callCount)
        }

        var isCallAssistant: Boolean
            get() = TeleStorage.instance.getBoolean("CALL_ASSISTANT", false)
            set(enabled) {
                TeleStorage.instance.putBoolean("CALL_ASSISTANT", enabled)
            }

        /**
         * Reads back null when no prefix is stored, because the default passed is null.
         */
        var callPrefix: String?
            get() = TeleStorage.instance.getString("CALL_PREFIX", null)
            set(callPrefix) {
                // The stored value is trimmed, so " 9 " is saved as "9", while null, "" or "   "
                // removes the key and the getter returns null.
                if (callPrefix != null && callPrefix.trim().length > 0) {
                    TeleStorage.instance.putString("CALL_PREFIX", callPrefix.trim())
                } else {
                    TeleStorage.instance.remove("CALL_PREFIX")
                }
            }

        var isAutoCall: Boolean
            get() = TeleStorage.instance.getBoolean("AUTO_CALL", false)
            set(enabled) {
                TeleStorage.instance.putBoolean("AUTO_CALL", enabled)
            }

        /**
         * The default of 3 matches the lower clamp bound, so a missing key and a clamped minimum
         * read the same.
         */
        val autoCallDelay: Int
            get() = TeleStorage.instance.getInt("AUTO_CALL_DELAY", 3)

        // Clamps the delay to 3..120; null removes the stored value and yields the default.
        fun setAutoCallDelay(delay: Int?): Int? {
            var delay = delay
            if (delay != null) {
                // Traced: 1 becomes 3, 200 becomes 120, 45 stays 45; the returned value is the one
                // actually stored, so callers can show the corrected delay.
                if (delay < 3) {
                    delay = 3
                } else if (delay > 120) {
                    delay = 120
                }
                TeleStorage.instance.putInteger("AUTO_CALL_DELAY", delay)
                return delay
            } else {
                TeleStorage.instance.remove("AUTO_CALL_DELAY")
                // Returns 3 directly because, with the key removed, the getter would now yield
                // that same default.
                return 3
            }
        }

        var isCallRecording: Boolean
            get() = TeleStorage.instance.getBoolean("CALL_RECORDING", false)
            set(enabled) {
                TeleStorage.instance.putBoolean("CALL_RECORDING", enabled)
            }

        /**
         * The whole list replaces the previous one under a single key; nothing is merged.
         */
        fun setWhiteList(list: List<String>) {
            TeleStorage.instance.putList("WHITE_LIST", list)
        }

        /**
         * Whatever getList returns for an absent key is passed through unchanged.
         */
        val whiteList: List<String>?
            get() = TeleStorage.instance.getList<String>("WHITE_LIST")

        /**
         * The stored STRUCTURE JSON is parsed anew on every access and only the tree root is
         * returned; setStructure does no validation, so malformed JSON surfaces here as a
         * JSONException from JSONObject.
         */
        val department: Department?
            get() {
                val json = TeleStorage.instance.getString("STRUCTURE", null)
                if (json != null) {
                    return OrganizationTree(JSONObject(json)).root
                }
                return null
            }

        val isRememberPageIndex: Boolean
            get() = TeleStorage.instance.getBoolean("REMEMBER_PAGE_INDEX", false)

        fun setRememberPageIndex(enabled: Boolean) {
            TeleStorage.instance.putBoolean("REMEMBER_PAGE_INDEX", enabled)
            // Disabling remember also disables refresh, while enabling remember leaves refresh as
            // it was.
            if (!enabled) setRefreshPageIndex(false)
        }

        val isRefreshPageIndex: Boolean
            get() = TeleStorage.instance.getBoolean("REFRESH_PAGE_INDEX", false)

        /**
         * No check against isRememberPageIndex, so refresh can be switched on while remember is
         * off.
         */
        fun setRefreshPageIndex(enabled: Boolean) {
            TeleStorage.instance.putBoolean("REFRESH_PAGE_INDEX", enabled)
        }

        fun isAutoDeleteRecordWhenUpload(): Boolean {
            return TeleStorage.instance.getBoolean("AUTO_DELETE_RECORD_WHEN_UPLOAD", false)
        }

        fun setAutoDeleteRecordWhenUpload(enabled: Boolean) {
            TeleStorage.instance.putBoolean("AUTO_DELETE_RECORD_WHEN_UPLOAD", enabled)
        }

        fun getDebugCallPhone(): String? {
            return TeleStorage.instance.getString("DEBUG_CALL_PHONE", null)
        }

        fun setDebugCallPhone(phone: String) {
            // An empty phone removes the key, so getDebugCallPhone then returns null rather than
            // "".
            if (TextUtils.isEmpty(phone)) {
                TeleStorage.instance.remove("DEBUG_CALL_PHONE")
            } else {
                TeleStorage.instance.putString("DEBUG_CALL_PHONE", phone)
            }
        }

        fun getAudioSource(): Int {
            // Falls back to MediaRecorder.AudioSource.MIC, so a stored MIC and a missing key read
            // alike; hasAudioSource is the only way to tell them apart.
            return TeleStorage.instance.getInt("AUDIO_SOURCE", MediaRecorder.AudioSource.MIC)
        }

        fun hasAudioSource(): Boolean {
            return TeleStorage.instance.contains("AUDIO_SOURCE")
        }

        fun setAudioSource(source: Int) {
            TeleStorage.instance.putInteger("AUDIO_SOURCE", source)
        }

        val logDir: File
            get() {
                // getExternalFilesDir can return null when shared storage is not available; the
                // app cache directory under "files/logs" is then used instead.
                var logDir = BaseApplication.getInstance().getExternalFilesDir("logs")
                if (logDir == null) {
                    logDir =
                        Utility.getAppCacheDir(BaseApplication.getInstance(), "files/logs")
                }
                return logDir
            }

        /**
         * The name is used as given plus ".log", so "crash" gives "crash.log" inside logDir; the
         * directory is resolved again on each call.
         */
        fun getLogFile(name: String): File {
            return File(logDir, "$name.log")
        }

        /**
         * Defaults to false; the setter returns the TeleStorage result of putBoolean.
         */
        val isWechatAccessibility: Boolean
            get() = TeleStorage.instance.getBoolean("WECHAT_ACCESSIBILITY", false)

        fun setWechatAccessibility(enabled: Boolean): TeleStorage {
            return TeleStorage.instance.putBoolean("WECHAT_ACCESSIBILITY", enabled)
        }

        /**
         * Defaults to false until setWechatAutoSend stores a value.
         */
        val isWechatAutoSend: Boolean
            get() = TeleStorage.instance.getBoolean("WECHAT_AUTO_SEND", false)

        fun setWechatAutoSend(enabled: Boolean): TeleStorage {
            return TeleStorage.instance.putBoolean("WECHAT_AUTO_SEND", enabled)
        }

        /**
         * Null when nothing was saved; setApplyText stores the text as given, even if it is empty.
         */
        fun getApplyText(): String? {
            return TeleStorage.instance.getString("APPLY_TEXT", null)
        }

        fun setApplyText(text: String): TeleStorage {
            return TeleStorage.instance.putString("APPLY_TEXT", text)
        }

        /**
         * Feeds the department getter above, which parses this string on read.
         */
        fun setStructure(str: String) {
            TeleStorage.instance.putString("STRUCTURE", str)
        }

        fun setPosition(position: Int) {
            TeleStorage.instance.putInteger("position", position)
        }

        /**
         * Reads 0 when setPosition has never been called.
         */
        fun getPosition(): Int {
            return TeleStorage.instance.getInt("position", 0)
        }

        /**
         * Defaults to true, so a fresh install reports a first launch until
         * markFirstLaunchComplete writes false.
         */
        val isFirstLaunch: Boolean
            get() = TeleStorage.instance.getBoolean("isFirstLaunch", true)

        /**
         * Lets Java callers invoke it as a static method on AppSettings without going through
         * INSTANCE.
         */
        @JvmStatic
        fun markFirstLaunchComplete() {
            TeleStorage.instance.putBoolean("isFirstLaunch", false)
        }
    }

    /**
     * Each URL is a stored val computed once when this object is first accessed, so a later change
     * to the host resource is not picked up; most paths use the hostZxmUrl host, the rest use
     * hostUrl.
     */
    object MpApiUrls {
        /**
         * Touching any of these values forces MainApiUrls to initialize first, since the host
         * comes from there.
         */
        val mpArticleCreateUrl: String = MainApiUrls.hostZxmUrl + "/mp/article/create"

        val robotIdleV2Url: String = MainApiUrls.hostZxmUrl + "/robot/idlev2"

        val robotListUrl: String = MainApiUrls.hostZxmUrl + "/robot/list"

        val poolListUrl: String = MainApiUrls.hostZxmUrl + "/pool/list"

        val mpMomentsCreateUrl: String = MainApiUrls.hostZxmUrl + "/mp/moments/create"

        val simpleUrl: String = MainApiUrls.hostZxmUrl + "/simple"

        val mltUrl: String = MainApiUrls.hostZxmUrl + "/mlt"

        val poolSaveUrl: String = MainApiUrls.hostZxmUrl + "/pool/save"

        val mpHomeUrl: String = MainApiUrls.hostZxmUrl + "/mp/home"

        val mpMsgsUrl: String = MainApiUrls.hostZxmUrl + "/mp/msgs"

        val mpCustomerListUrl: String = MainApiUrls.hostZxmUrl + "/mp/customer/list"

        val mpCustomerDetailUrl: String = MainApiUrls.hostZxmUrl + "/mp/customer/detail"

        val mpCustomerPushUrl: String = MainApiUrls.hostZxmUrl + "/mp/customer/push"

        val mpIntentMsgUrl: String = MainApiUrls.hostZxmUrl + "/mp/intent/msg"

        val mpTrackMsgUrl: String = MainApiUrls.hostZxmUrl + "/mp/track/msg"

        val mpUnreadCountUrl: String = MainApiUrls.hostZxmUrl + "/mp/unread_count"

        val mpCustomerBaseinfoUrl: String = MainApiUrls.hostZxmUrl + "/mp/customer/baseinfo"

        val mpArticleListUrl: String = MainApiUrls.hostZxmUrl + "/mp/article/list"

        /**
         * Uses hostUrl, not hostZxmUrl, unlike most neighbours in this object.
         */
        val trendInformationUrl: String = MainApiUrls.hostUrl + "/trend/information"

        val summaryTaskUrl: String = MainApiUrls.hostZxmUrl + "/summary/task"

        val mpEmployeeSummaryUrl: String = MainApiUrls.hostZxmUrl + "/mp/employee/summary"

        /**
         * Both remind_work paths also sit on hostUrl.
         */
        val remindListUrl: String = MainApiUrls.hostUrl + "/remind_work/remind_list"

        val remindNoticeListUrl: String = MainApiUrls.hostUrl + "/remind_work/notice_list"

        val poolDelUrl: String = MainApiUrls.hostZxmUrl + "/pool/del"

        val mpAiChatUrl: String = MainApiUrls.hostZxmUrl + "/mp/ai/chat"

        val mpArticleGuestsUrl: String = MainApiUrls.hostZxmUrl + "/mp/article/guests"

        val mpPushMsgUrl: String = MainApiUrls.hostZxmUrl + "/mp/push/msg"

        val mpArticleDelUrl: String = MainApiUrls.hostZxmUrl + "/mp/article/del"

        val mpPushMsgSingleUrl: String = MainApiUrls.hostZxmUrl + "/mp/push/msg_single"

        val aitaskCreateUrl: String = MainApiUrls.hostZxmUrl + "/aitask/create"

        val aitaskQueueUrl: String = MainApiUrls.hostZxmUrl + "/aitask/queue"

        val aitaskHistoryUrl: String = MainApiUrls.hostZxmUrl + "/aitask/history"

        val mpCustomerUpdateUrl: String = MainApiUrls.hostZxmUrl + "/mp/customer/update"
    }

    /**
     * Stored vals here are initialized in declaration order on first access, each reading a host
     * getter declared further down.
     */
    object MainApiUrls {
        /**
         * Built on hostUrl, which is a getter declared below; it works only because that property
         * has no backing field to be initialized yet.
         */
        val syncTimeUrl: String = hostUrl + "/public/sync_time"

        val loginUrl: String = hostUrl + "/public/login"

        val potentialsUrl: String = hostUrl + "/customer/potentials"

        val customerSearchUrl: String = hostUrl + "/customer/search"

        val customerDetailUrl: String = hostUrl + "/customer/detail"

        val customerContactsUrl: String = hostUrl + "/customer/contacts"

        val customerFollowsUrl: String = hostUrl + "/customer/follows"

        val remindAddUrl: String = hostUrl + "/remind/add"

        val followSaveUrl: String = hostUrl + "/customer/follow_save"

        val customerAddUrl: String = hostUrl + "/customer/add"

        val jobStatisticsUrl: String = hostUrl + "/job/statistics"

        private val statisticsListUrl: String = hostUrl + "/job/statistics_list"

        val pendingCallsUrl: String = hostUrl + "/customer/pending_calls"

        // Same endpoint as remindAddUrl.
        private val addRemindUrl: String = hostUrl + "/remind/add"

        val remindDetailUrl: String = hostUrl + "/remind/detail"

        val remindListsUrl: String = hostUrl + "/remind/lists"

        val remindConfirmUrl: String = hostUrl + "/remind/confirm"

        val remindDeleteUrl: String = hostUrl + "/remind/delete"

        private val customerListUrl: String = hostUrl + "/customer/customer_list"

        val relatedProductInfoUrl: String = hostUrl + "/customer/related_product_info"

        val customerFiltersUrl: String = hostUrl + "/customer/filters"

        val pendingCallCustomerUrl: String = hostUrl + "/customer/pending_call_customer"

        private val customerPublicUrl: String = hostUrl + "/customer/public"

        val customerPublicListUrl: String = hostUrl + "/customer/customer_public_list"

        val customerPublicReceiveUrl: String = hostUrl + "/customer/customer_public_receive"

        val customerGroupsUrl: String = hostUrl + "/customer/groups"

        val groupAddUrl: String = hostUrl + "/customer/group_add"

        val groupDeleteUrl: String = hostUrl + "/customer/group_delete"

        val groupRenameUrl: String = hostUrl + "/customer/group_rename"

        val groupDeleteSingleUrl: String = hostUrl + "/customer/group_delete_single"

        val changePasswordUrl: String = hostUrl + "/public/change_password"

        val productListUrl: String = hostUrl + "/product/list"

        private val trendIndexUrl: String = hostUrl + "/trend/index"

        private val trendLastContactUrl: String = hostUrl + "/trend/lastContact"

        val trendLastFollowContactUrl: String = hostUrl + "/trend/last_follow_Contact"

        private val noticeListUrl: String = hostUrl + "/notice/list"

        private val noticeDetailUrl: String = hostUrl + "/notice/detail"

        val changeAvatarUrl: String = hostUrl + "/public/change_avatar"

        val contactFollowDetailUrl: String = hostUrl + "/customer/contact_follow_detail"

        val followDetailUrl: String = hostUrl + "/customer/follow_detail"

        val groupAddAllUrl: String = hostUrl + "/customer/group_add_all"

        val groupCustomerListUrl: String = hostUrl + "/customer/group_customer_list"

        /**
         * Uses the weimao host, as statsUrl and importByCidUrl below do.
         */
        val searchUrl: String = weimaoHostUrl + "/search"

        val statsUrl: String = weimaoHostUrl + "/stats"

        private val bigdataReceiveUrl: String = hostUrl + "/bigdata/receive"

        val importByCidUrl: String = weimaoHostUrl + "/import_by_cid"

        private val bigdataIndexUrl: String = hostUrl + "/bigdata/index"

        val forgetPasswordUrl: String = hostUrl + "/public/forget_password"

        val sendRegisterCodeUrl: String = hostUrl + "/public/send_register_code"

        val teamSalesUrl: String = hostUrl + "/team/sales"

        val teamCallsUrl: String = hostUrl + "/team/calls"

        val teamContactLogUrl: String = hostUrl + "/team/contact_log"

        val teamFollowLogUrl: String = hostUrl + "/team/follow_log"

        val analyzeSaleModeUrl: String = hostUrl + "/analyze/sale_mode"

        private val departmentEmployeeListUrl: String = hostUrl + "/job/department_employee_list"

        private val analyzeCallUrl: String = hostUrl + "/analyze/call"

        private val callAnalyzeTableUrl: String = hostUrl + "/job/call_analyze_table"

        private val callTargetTableUrl: String = hostUrl + "/job/call_target_table"

        private val saleAnalyzeTableUrl: String = hostUrl + "/job/sale_analyze_table"

        private val productAnalyzeUrl: String = hostUrl + "/job/product_analyze"

        val departmentEmployeeAllUrl: String = hostUrl + "/job/department_employee_all"

        private val recycleCustomerUrl: String = hostUrl + "/recycle/customer"

        private val recycleGetCustomerTotalUrl: String =
            hostUrl + "/recycle/get_customer_total"

        val recycleCustomerRecoverUrl: String = hostUrl + "/recycle/customer_recover"

        val recycleCustomerDeleteUrl: String = hostUrl + "/recycle/customer_delete"

        val recycleGetCustomerPublicTotalUrl: String =
            hostUrl + "/recycle/get_customer_public_total"

        val customerPublicRecycleListUrl: String =
            hostUrl + "/customer/customer_public_recycle_list"

        val recycleCustomerPublicRecoverUrl: String =
            hostUrl + "/recycle/customer_public_recover"

        val recycleCustomerPublicDeleteUrl: String =
            hostUrl + "/recycle/customer_public_delete"

        val deleteCustomerPublicUrl: String = hostUrl + "/customer/delete_customer_public"

        val groupCleanUrl: String = hostUrl + "/customer/group_clean"

        val followEditUrl: String = hostUrl + "/customer/follow_edit"

        val transferToOtherUrl: String = hostUrl + "/customer/transfer_to_other"

        val transferToPublicUrl: String = hostUrl + "/customer/transfer_to_public"

        val deleteCustomerUrl: String = hostUrl + "/customer/delete_customer"

        val relationEmployeeUrl: String = hostUrl + "/customer/get_relatioin_employee"

        val lockUrl: String = hostUrl + "/customer/lock"

        val unlockUrl: String = hostUrl + "/customer/unlock"

        val contactsEditUrl: String = hostUrl + "/customer/contacts_edit"

        val dialFollowSaveUrl: String = hostUrl + "/customer/dial_follow_save"

        val turnCustomerByDialUrl: String = hostUrl + "/customer/turn_customer_by_dial"

        val employeeInfoUrl: String = hostUrl + "/public/employee_info"

        val singleLogUrl: String = hostUrl + "/send/single_log"

        val fieldListUrl: String = hostUrl + "/customer/field_list"

        val phoneWhiteAddUrl: String = hostUrl + "/public/phone_white_add"

        private val phoneWhiteDeleteUrl: String = hostUrl + "/public/phone_white_delete"

        val phoneWhiteListUrl: String = hostUrl + "/customer/phone_white_list"

        val phoneBrandRegexUrl: String = hostUrl + "/public/phone_brand_regex"

        val scriptTemplateUrl: String = hostUrl + "/script/template"

        val scriptIntentTypeUrl: String = hostUrl + "/script/intent_type"

        val templateStatisticsUrl: String = hostUrl + "/job/template_statistics"

        val eyeOfGodUrl: String = hostUrl + "/job/eye_of_god"

        val mobileCustomerAddUrl: String = hostUrl + "/customer/mobile_customer_add"

        val contactsExportUrl: String = hostUrl + "/customer/contacts_export"

        /**
         * From here the task, robot and stat paths switch to hostZxmUrl.
         */
        val taskListUrl: String = hostZxmUrl + "/task/list"

        val taskStartUrl: String = hostZxmUrl + "/task/start"

        val taskStopUrl: String = hostZxmUrl + "/task/stop"

        val taskCustomerUrl: String = hostZxmUrl + "/task/customer"

        val taskCustomerInteractionsUrl: String = hostZxmUrl + "/task/customer/interactions"

        val taskCustomerTrackUrl: String = hostZxmUrl + "/task/customer/track"

        val taskCustomerPushUrl: String = hostZxmUrl + "/task/customer/push"

        private val robotIdleUrl: String = hostZxmUrl + "/robot/idle"

        val taskQueueUrl: String = hostZxmUrl + "/task/queue"

        private val employeeOverviewUrl: String = hostZxmUrl + "/employee/overview"

        val statRobotUrl: String = hostZxmUrl + "/stat/robot"

        val statCompanyUrl: String = hostZxmUrl + "/stat/company"

        val taskCustomerUpdateUrl: String = hostZxmUrl + "/task/customer/update"

        /**
         * Same path as MpApiUrls.robotListUrl, but private, so only code inside this object can
         * read it.
         */
        private val robotListUrl: String = hostZxmUrl + "/robot/list"

        val robotMoveUrl: String = hostZxmUrl + "/robot/move"

        val robotEnableUrl: String = hostZxmUrl + "/robot/enable"

        val robotDisableUrl: String = hostZxmUrl + "/robot/disable"

        val robotDetailUrl: String = hostZxmUrl + "/robot/detail"

        private val statEmployeeSumUrl: String = hostZxmUrl + "/stat/employee_sum"

        /**
         * Getter only, with no backing field, so it is evaluated from resources on every read and
         * is already usable while the stored URLs above are being initialized; turning it into a
         * stored val initialized here would leave the earlier URLs reading it before it is set.
         */
        val hostUrl: String
            get() = BaseApplication.getInstance().getString(R.string.host_url_release)

        /**
         * Also a getter only, reading a different string resource; every hostZxmUrl URL depends on
         * it being safe to call during initialization.
         */
        val hostZxmUrl: String
            get() = BaseApplication.getInstance().getString(R.string.host_zxm_url_release)

        /**
         * Not used by any URL in this object; it is read from resources each time it is accessed.
         */
        val socketHostUrl: String
            get() = BaseApplication.getInstance().getResources().getString(R.string.socket_host_release)

        /**
         * Private and used only by the weimao-based URLs above.
         */
        private val weimaoHostUrl: String
            get() = BaseApplication.getInstance().getResources().getString(R.string.hostWeimaoRelease)!!
    }
}

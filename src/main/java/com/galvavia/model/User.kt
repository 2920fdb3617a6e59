/*
 * Holds the signed-in account as one process-wide instance, created on first use from TeleStorage
 * or empty. login fills token, id, profile and departments from a server response, saves, then
 * binds the phone to the push service; loadJson refreshes only the profile. Each save writes the
 * instance to TeleStorage and mirrors the phone and head icon into UserManager's saved list.
 * Permission checks test a bit mask built from role groups, and logout clears the fields and the
 * stored copy, then disconnects.
 */
package com.galvavia.model

import android.content.Intent
import android.text.TextUtils
import android.util.SparseArray
import com.galvavia.common.BaseApplication
import com.galvavia.common.TeleStorage
import com.galvavia.display.IBasicCardDisplayable
import com.galvavia.service.CoreService
import com.galvavia.support.SupportHelper
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushManager
import com.zzwx.log.Logger
import org.json.JSONObject
import org.simple.eventbus.EventBus
import java.io.Serializable

class User private constructor() : Serializable {
    var email: String? = null
        private set
    var name: String? = null
        private set
    var token: String? = null
        private set
    var headIcon: String? = null
        private set
    var gender: String? = null
        private set
    var phone: String? = null
        private set
    var departments: ArrayList<Department>? = null
        private set
    var isSuperAdmin: Boolean = false
        private set
    var id: Long = 0
        private set
    private var dataRole: Int = 0
    private var permission: Long = 0L
    var companyName: String? = null
        private set
    var companyId: Long? = null
        private set
    var cloudAccid: String? = null
        private set
    var cloudToken: String? = null
        private set
    internal var card: IBasicCardDisplayable? = null

    /**
     * True only for dataRole 38 or 39 as read by readProfile; logout resets dataRole to 0, so this
     * is false afterwards.
     */
    val isSpecialRole: Boolean
        get() = dataRole == 38 || dataRole == 39

    /**
     * Refreshes the profile only, so token, id and departments keep their values; a null object
     * changes nothing, skips saving and returns the same instance.
     */
    fun loadJson(jsonObject: JSONObject?): User {
        jsonObject?.let {
            readProfile(it)
            save()
        }
        return this
    }

    /**
     * Missing keys give an empty token, which hasToken treats as absent, and an id of 0.
     */
    private fun readAuth(jsonObject: JSONObject) {
        token = jsonObject.optString("token")
        id = jsonObject.optLong("id")
    }

    /**
     * The list is replaced by an empty one first, so a response without "department" leaves an
     * empty list rather than the old entries.
     */
    private fun readDepartments(jsonObject: JSONObject) {
        departments = ArrayList()
        val deps = jsonObject.optJSONArray("department") ?: return
        for (department in (0 until deps.length()).map { deps.optJSONObject(it) }.map { Department(it) }) {
            departments!!.add(department)
        }
    }

    private fun readProfile(jsonObject: JSONObject) {
        email = jsonObject.optString("email")
        name = jsonObject.optString("name")
        companyName = jsonObject.optString("companyName")
        companyId = jsonObject.optLong("companyId")
        cloudAccid = jsonObject.optString("cloudAccid")
        cloudToken = jsonObject.optString("cloudToken")
        phone = jsonObject.optString("phone")
        gender = jsonObject.optString("gender")
        headIcon = jsonObject.optString("headIcon")
        isSuperAdmin = jsonObject.optInt("super_admin") != 0
        dataRole = jsonObject.optInt("dataRole")
        // The mask starts at 1, so bit 1 is set for every profile read; each code in
        // rule.roles_groups then ORs in its table bit, e.g. codes [3, 5] give 1 | 4 | 16 = 21.
        // Codes with no table entry, such as 0 or 40, add nothing because SparseArray.get returns
        // null.
        permission = 1L
        val permissions = jsonObject.optJSONObject("rule")
        val permissionArray = permissions?.optJSONArray("roles_groups")
        if (permissionArray != null) {
            (0 until permissionArray.length()).map { permissionArray.optInt(it) }
                .forEach { permissionCode ->
                    rulesTable.get(permissionCode.toInt())?.let { permission = permission or it }
                }
        }
        Logger.debug("permission is : $permission")
    }

    fun hasToken(): Boolean {
        return !TextUtils.isEmpty(token)
    }

    fun logout() {
        // Captured before the field is nulled because delAccount below still needs the phone to
        // unbind the push account.
        val phone = this.phone
        this.email = null
        this.name = null
        this.token = null
        departments = null
        this.phone = null
        this.gender = null
        this.headIcon = null
        isSuperAdmin = false
        dataRole = 0
        this.id = 0
        this.permission = 0
        card = null
        Logger.debug("logout user")
        // Only the stored copy is removed; UserHolder keeps this same cleared instance, so
        // getInstance returns it until restore replaces it.
        TeleStorage.instance.user = null
        EventBus.getDefault().post(this, "user_update")
        XGPushManager.delAccount(BaseApplication.getInstance(), phone)
        if (!SupportHelper.AppSettings.isAutoSave) {
            SupportHelper.AppSettings.defaultLoginUsername = null
        }
        BaseApplication.getInstance().disconnectServer()
    }

    /**
     * Runs after each profile change; the saved-accounts entry is touched only when there is a
     * token and a phone, and is looked up by phone.
     */
    private fun save() {
        TeleStorage.instance.user = this
        if (hasToken()) {
            val phone = this.phone
            if (phone != null) {
                UserManager.instance.updateToken(phone, headIcon)
            }
        }
    }

    fun updateHeadIcon(headIcon: String?) {
        Logger.debug("update user")
        this.headIcon = headIcon
        save()
        EventBus.getDefault().post(this, "user_update")
    }

    /**
     * Super admins pass every check except the value 1073741824, which must be in their own mask
     * like anyone else's. Otherwise the result is true if any requested bit is set, e.g. mask 21
     * passes 4 (21 and 4 = 4) but fails 2.
     */
    fun hasPermission(permission: Long): Boolean {
        return if (isSuperAdmin && permission != 1073741824L) {
            true
        } else this.permission and permission != 0L
    }

    fun getCard(): IBasicCardDisplayable? {
        return card
    }

    fun setCard(card: IBasicCardDisplayable?) {
        this.card = card
    }

    class Department(jsonObject: JSONObject) : Serializable {
        val department: String?
        val job: String?

        companion object {
            private const val serialVersionUID = 5159771672578774466L
        }

        /**
         * Missing keys give empty strings rather than null.
         */
        init {
            this.department = jsonObject.optString("department")
            this.job = jsonObject.optString("job")
        }
    }

    companion object {
        // maps a role group id to its permission bit
        private val rulesTable: SparseArray<Long> by lazy {
            // Group n maps to 1 shl (n - 1), from group 1 as 1 up to group 39 as 2^38, which is
            // why the values are Long; the table is built on first lookup.
            SparseArray<Long>().apply {
                this.put(1, 1L)
                this.put(2, 2L)
                this.put(3, 4L)
                this.put(4, 8L)
                this.put(5, 16L)
                this.put(6, 32L)
                this.put(7, 64L)
                this.put(8, 128L)
                this.put(9, 256L)
                this.put(10, 512L)
                this.put(11, 1024L)
                this.put(12, 2048L)
                this.put(13, 4096L)
                this.put(14, 8192L)
                this.put(15, 16384L)
                this.put(16, 32768L)
                this.put(17, 65536L)
                this.put(18, 131072L)
                this.put(19, 262144L)
                this.put(20, 524288L)
                this.put(21, 1048576L)
                this.put(22, 2097152L)
                this.put(23, 4194304L)
                this.put(24, 8388608L)
                this.put(25, 16777216L)
                this.put(26, 33554432L)
                this.put(27, 67108864L)
                this.put(28, 134217728L)
                this.put(29, 268435456L)
                this.put(30, 536870912L)
                this.put(31, 1073741824L)
                this.put(32, 2147483648L)
                this.put(33, 4294967296L)
                this.put(34, 8589934592L)
                this.put(35, 17179869184L)
                this.put(36, 34359738368L)
                this.put(37, 68719476736L)
                this.put(38, 137438953472L)
                this.put(39, 274877906944L)
            }
        }
        private const val serialVersionUID = 1272871282346680433L

        @JvmStatic
        fun getInstance(): User {
            if (UserHolder.user == null) {
                synchronized(User::class.java) {
                    if (UserHolder.user == null) {
                        UserHolder.user = TeleStorage.instance.user ?: User()
                    }
                }
            }
            return UserHolder.user!!
        }

        /**
         * The fields are filled before save so the stored copy and the saved-accounts entry see
         * the new token and phone; a null response leaves the instance unchanged and skips the
         * push binding.
         */
        fun login(jsonObject: JSONObject?): User {
            jsonObject?.also {
                getInstance().readAuth(it)
                getInstance().readProfile(it)
                getInstance().readDepartments(it)
                getInstance().save()
                XGPushManager.bindAccount(
                    BaseApplication.getInstance(),
                    getInstance().phone,
                    object : XGIOperateCallback {
                        // CoreService is started on both outcomes, so a failed push binding does
                        // not keep the service from running.
                        override fun onSuccess(data: Any?, flag: Int) {
                            Logger.info("账号设置成功，设备token为：" + data)
                            BaseApplication.getInstance().startService(
                                Intent(BaseApplication.getInstance(), CoreService::class.java)
                            )
                        }

                        override fun onFail(data: Any?, errCode: Int, msg: String?) {
                            Logger.debug("账号设置失败，错误码：" + errCode + ",错误信息：" + msg)
                            BaseApplication.getInstance().startService(
                                Intent(BaseApplication.getInstance(), CoreService::class.java)
                            )
                        }
                    })
            }
            return getInstance()
        }
    }

    private object UserHolder {
        var user: User? = null
    }

    /**
     * Discards the in-memory instance and reloads it from TeleStorage, falling back to an empty
     * user when nothing is stored.
     */
    fun restore() {
        UserHolder.user = TeleStorage.instance.user ?: User()
    }
}

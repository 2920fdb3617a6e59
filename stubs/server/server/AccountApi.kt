/*
 * The stand-in server's account endpoints, under /public: log in, profile, clock, verification codes,
 * passwords and head icon.
 */
package server

import org.json.JSONObject
import server.CrmServer.ApiError
import server.CrmServer.Call

internal class AccountApi(server: CrmServer) {
    private val store = server.store

    init {
        val main = CrmServer.MAIN_PORT
        server.publicRoute(main, "/public/login", ::login)
        server.publicRoute(main, "/public/sync_time") { JSONObject().put("time", System.currentTimeMillis() / 1000) }
        server.publicRoute(main, "/public/send_register_code", ::sendCode)
        server.publicRoute(main, "/public/forget_password", ::resetPassword)
        server.route(main, "/public/employee_info") { store.profile(it.account) }
        server.route(main, "/public/change_password", ::changePassword)
        // a key path in object storage becomes the picture's full address there, which the profile answers
        server.route(main, "/public/change_avatar") { call ->
            val icon = call.require("headIcon")
            call.account.profile.put("headIcon", if (icon.startsWith("/")) "http://127.0.0.1:${ObjectStorage.PORT}$icon" else icon)
            null
        }
    }

    private fun login(call: Call): Any {
        val account = store.accountByPhone(call.require("username")) ?: throw ApiError("账号不存在")
        if (account.password != call.require("password")) throw ApiError("密码错误")
        return store.profile(account).put("token", store.issueToken(account))
    }

    private fun sendCode(call: Call): Any? {
        val phone = call.require("phone")
        store.accountByPhone(phone) ?: throw ApiError("该手机号未注册")
        store.newSmsCode(phone)
        return null
    }

    private fun resetPassword(call: Call): Any? {
        val phone = call.require("phone")
        val account = store.accountByPhone(phone) ?: throw ApiError("该手机号未注册")
        if (!store.useSmsCode(phone, call.require("code"))) throw ApiError("验证码错误")
        account.password = checkedPassword(call.require("password"))
        store.revokeTokens(account)
        return null
    }

    private fun changePassword(call: Call): Any? {
        if (call.account.password != call.require("oldPassword")) throw ApiError("原密码错误")
        val password = checkedPassword(call.require("password"))
        if (password != call.require("ensurePassword")) throw ApiError("两次输入的密码不一致")
        call.account.password = password
        return null
    }

    private fun checkedPassword(password: String): String =
        if (password.length < 6) throw ApiError("密码至少6位") else password
}

/*
 * The stand-in server's endpoints for the personal pages: the company's notices (seeded, as the
 * app only reads them), each listed to the staff of the departments it is for, newest first; and
 * adding phones to the company's white list, which the dial pad then refuses to call; and the
 * recording config of each phone brand (seeded).
 */
package server

import org.json.JSONObject
import server.CrmServer.ApiError
import server.CrmServer.Call
import server.CustomerApi.Companion.objects
import server.CustomerApi.Companion.page

internal class PersonalApi(server: CrmServer) {
    private val store = server.store

    init {
        val main = CrmServer.MAIN_PORT
        server.route(main, "/remind_work/notice_list") { call ->
            val departments = objects(call.account.profile.optJSONArray("department")).map { it.optString("department") }
            page(store.notices.filter { notice ->
                val targets = notice.optJSONArray("targets")
                targets == null || targets.length() == 0 || (0 until targets.length()).any { targets.getString(it) in departments }
            }.sortedByDescending { it.optLong("time") }, call)
        }
        server.route(main, "/public/phone_white_add", ::addWhitePhones)
        // the recording config of the phone's brand: where it keeps its call recordings (none for a brand not known)
        server.route(main, "/public/phone_brand_regex") { call ->
            store.phoneBrands.firstOrNull { it.optString("brand").equals(call.require("brand"), ignoreCase = true) } ?: JSONObject()
        }
    }

    /** The phones, joined by "###" (blank ones left out), join the white list once each. */
    private fun addWhitePhones(call: Call): Any? {
        val phones = call["phones"].orEmpty().split("###").map { it.trim() }.filter { it.isNotEmpty() }
        if (phones.isEmpty()) throw ApiError("请输入号码")
        phones.firstOrNull { phone -> phone.replace(Regex("[\\s-]"), "").let { it.isEmpty() || !it.all(Char::isDigit) } }?.let { throw ApiError("号码有误：$it") }
        phones.filter { it !in store.whitePhones }.distinct().forEach { store.whitePhones += it }
        return null
    }
}

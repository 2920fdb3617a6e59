/*
 * The stand-in server's endpoints for a customer's follow-ups, the customer filters' industries
 * and areas, a colleague's customers and calls (the team view), and the public pool: its
 * customers as the filter finds them, claiming them as mine, moving them to the recycle bin and
 * counting the bin (a phone filter keeps those with or without a phone). Lists are paged
 * ({"total", "data"}, pageSize when the app asks) and computed from the store.
 */
package server

import org.json.JSONArray
import org.json.JSONObject
import server.CrmServer.ApiError
import server.CrmServer.Call
import server.CustomerApi.Companion.millis
import server.CustomerApi.Companion.objects
import server.CustomerApi.Companion.page
import server.CustomerApi.Companion.row

internal class TeamApi(server: CrmServer) {
    private val store = server.store

    init {
        val main = CrmServer.MAIN_PORT
        server.route(main, "/customer/follows", ::follows)
        server.route(main, "/customer/filters") {
            val categories = store.customers.map { it.optString("category") }.filter { it.isNotEmpty() }.distinct()
            val provinces = store.customers.filter { it.optString("province").isNotEmpty() }.groupBy { it.optString("province") }
            JSONObject().put("industries", JSONArray(categories.map { JSONObject().put("id", it).put("name", it) }))
                .put("areas", JSONArray(provinces.map { (province, customers) ->
                    JSONObject().put("id", province).put("name", province).put("list", JSONArray(customers.map { it.optString("city") }
                        .filter { it.isNotEmpty() }.distinct().map { JSONObject().put("id", it).put("name", it) }))
                }))
        }
        server.route(main, "/team/sales") { call ->
            val employee = call.require("employeeId").toLongOrNull() ?: throw ApiError("员工不存在")
            page(found(store.customers.filter { it.optLong("ownerId") == employee }, call).map(::row), call)
        }
        server.route(main, "/team/contact_log", ::contactLog)
        server.route(main, "/customer/customer_public_list") { call -> page(found(public(), call).map(::row), call) }
        server.route(main, "/customer/customer_public_receive") { call ->
            chosen(call).forEach { it.put("ownerId", call.account.id).put("source", "公海领取").remove("pool") }
            null
        }
        server.route(main, "/customer/delete_customer_public") { call ->
            chosen(call).forEach { it.put("pool", "recycle") }
            null
        }
        server.route(main, "/recycle/get_customer_public_total") { call ->
            page(store.customers.filter { it.optString("pool") == "recycle" }.map(::row), call)
        }
    }

    private fun public(): List<JSONObject> = store.customers.filter { it.optString("pool") == "public" }

    /**
     * The public customers chosen: their unique keys (joined by ","), or with the keys "-1" (all
     * selected) the first "count" of what the filter finds.
     */
    private fun chosen(call: Call): List<JSONObject> {
        if (call["uniqueKeys"] == "-1") {
            val count = call.require("count").toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError("请选择数量")
            return found(public(), call).take(count)
        }
        val keys = call.require("uniqueKeys").split(",").map { it.trim() }
        return public().filter { it.optString("uniqueKey") in keys }.also { if (it.size != keys.size) throw ApiError("客户不在公海中") }
    }

    /** The customers the filter (SearchFilter's JSON) finds: follow and call state, industry, area and keyword; the last contacted first. */
    private fun found(customers: List<JSONObject>, call: Call): List<JSONObject> {
        val filter = filter(call)
        val keyword = (call["keyword"] ?: filter.optString("keyword")).trim()
        return customers.filter { customer ->
            val followState = filter.optString("followState")
            val callState = filter.optString("callState")
            val category = filter.optString("category")
            val area = filter.optString("area")
            val phone = filter.optString("isPhone")
            (followState.isEmpty() || customer.optString("followState") == followState) &&
                (callState.isEmpty() || customer.optString("state") == callState) &&
                (category.isEmpty() || customer.optString("category").contains(category)) &&
                (area.isEmpty() || customer.optString("province").contains(area) || customer.optString("city").contains(area)) &&
                (phone.isEmpty() || objects(customer.optJSONArray("contacts")).any { it.optString("tel").isNotEmpty() } == (phone == "1")) &&
                (keyword.isEmpty() || customer.optString("companyName").contains(keyword) ||
                    objects(customer.optJSONArray("contacts")).any { it.optString("name").contains(keyword) || it.optString("tel").contains(keyword) })
        }.sortedByDescending { it.optLong("lastContactTime") }
    }

    private fun filter(call: Call): JSONObject = try {
        JSONObject(call["filter"] ?: "{}")
    } catch (e: org.json.JSONException) {
        throw ApiError("数据格式错误")
    }

    /** A customer's follow-ups, newest first: mine, or anyone's when isTeam is 1. */
    private fun follows(call: Call): Any {
        val cid = call.require("cid").toLongOrNull()
        val customer = store.customer(cid ?: 0) ?: throw ApiError("客户不存在")
        val records = store.callRecords.filter {
            it.optLong("cid") == customer.optLong("cid") && it.optString("kind") == "follow" &&
                (call["isTeam"] == "1" || it.optLong("employeeId") == call.account.id)
        }.sortedByDescending { millis(it.optString("callTime")) }
        return page(records.map { record ->
            val seconds = record.optInt("duration")
            JSONObject().put("id", record.optLong("id")).put("name", record.optString("contact"))
                .put("state", label(FOLLOW_STATES, record.optString("followState"))).put("stateDetail", label(CALL_STATES, record.optString("state")))
                .put("lastTime", record.optString("callTime")).put("remark", record.optString("remark"))
                .put("duration", "%d分%02d秒".format(seconds / 60, seconds % 60))
                .put("creator", store.accounts.firstOrNull { it.id == record.optLong("employeeId") }?.profile?.optString("name").orEmpty())
        }, call)
    }

    /**
     * A colleague's calls, newest first (sort code 3: oldest first), of the call state the filter
     * names (its followState, where the contact log's menu puts it); a call without a follow state
     * has -1 (无).
     */
    private fun contactLog(call: Call): Any {
        val employee = call.require("employeeId").toLongOrNull() ?: throw ApiError("员工不存在")
        val filter = filter(call)
        val state = filter.optString("followState").ifEmpty { filter.optString("callState") }
        val records = store.callRecords.filter { it.optLong("employeeId") == employee && (state.isEmpty() || it.optString("state") == state) }
            .sortedBy { millis(it.optString("callTime")) }
        return page((if (filter.optString("sort") == "3") records else records.reversed()).map { record ->
            val customer = store.customer(record.optLong("cid"))
            JSONObject().put("cid", record.optLong("cid")).put("uniqueKey", customer?.optString("uniqueKey").orEmpty())
                .put("companyName", record.optString("companyName").ifEmpty { record.optString("phone") })
                .put("contact", record.optString("contact")).put("contactId", record.optLong("contactId"))
                .put("state", record.optString("state")).put("followState", record.optInt("followState", -1))
                .put("duration", record.optInt("duration")).put("remark", record.optString("remark"))
                .put("lastContactTime", millis(record.optString("callTime")) / 1000).put("recordingUrl", record.optString("recordingUrl"))
        }, call)
    }

    companion object {
        private val FOLLOW_STATES = mapOf("1" to "线索", "2" to "初访", "3" to "意向", "4" to "报价", "15" to "成交")
        private val CALL_STATES = mapOf("5" to "已接听", "6" to "客户正忙", "7" to "下次再打", "8" to "拒绝沟通", "9" to "电话拒接",
            "10" to "电话未接", "11" to "信息错误", "12" to "号码空号", "16" to "停机关机", "19" to "已欠费", "20" to "呼出限制")

        private fun label(labels: Map<String, String>, code: String): String = labels[code] ?: "--"
    }
}

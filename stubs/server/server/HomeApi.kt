/*
 * The stand-in server's endpoints for the home screen, the message tab's notifications, the
 * reminders and the call statistics: my card (from my profile) with its visit and robot-call
 * counters, the recent messages (card visitors, robot-called customers, reminders), the reminders
 * the app added (listed, read, marked done, deleted; those come due are the system notifications)
 * and my calls' statistics against the company's call targets. All are computed from the store.
 */
package server

import org.json.JSONArray
import org.json.JSONObject
import server.CrmServer.ApiError
import server.CrmServer.Call
import server.CustomerApi.Companion.millis
import server.CustomerApi.Companion.objects
import server.CustomerApi.Companion.page
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class HomeApi(server: CrmServer) {
    private val store = server.store

    init {
        val main = CrmServer.MAIN_PORT
        val zxm = CrmServer.ZXM_PORT
        server.route(zxm, "/mp/home", ::home)
        server.route(main, "/trend/information", ::messages)
        server.route(main, "/remind/lists") { call -> page(mine(call).sortedByDescending { it.optLong("time") }.map(::reminder), call) }
        server.route(main, "/remind/detail") { call -> reminder(find(call)) }
        server.route(main, "/remind/confirm") { call ->
            val reminder = find(call)
            if (reminder.optInt("state") == 1) throw ApiError("该提醒已完成")
            reminder.put("state", 1)
            null
        }
        server.route(main, "/remind/delete") { call -> store.reminders.remove(find(call)); null }
        // the reminders come due, newest first: the system notifications
        server.route(main, "/remind_work/remind_list") { call ->
            page(due(call).sortedByDescending { it.optLong("time") }.map(::notice), call)
        }
        server.route(main, "/job/statistics", ::statistics)
    }

    private fun mine(call: Call): List<JSONObject> = store.reminders.filter { it.optLong("employeeId") == call.account.id }

    private fun due(call: Call): List<JSONObject> = mine(call).filter { it.optLong("time") * 1000 <= System.currentTimeMillis() }

    private fun find(call: Call): JSONObject {
        val id = call.require("id").toLongOrNull()
        return mine(call).firstOrNull { it.optLong("id") == id } ?: throw ApiError("提醒不存在")
    }

    /** What a reminder's customer and contact are, as both reminder forms show them. */
    private fun base(reminder: JSONObject): JSONObject {
        val customer = store.customer(reminder.optLong("cid"))
        val contact = objects(customer?.optJSONArray("contacts")).firstOrNull { it.optLong("id") == reminder.optLong("contactId") }
        return JSONObject().put("id", reminder.optLong("id")).put("customerName", reminder.optString("companyName"))
            .put("customerId", reminder.optLong("cid")).put("cid", reminder.optLong("cid"))
            .put("uniqueKey", customer?.optString("uniqueKey").orEmpty()).put("contactsId", reminder.optLong("contactId"))
            .put("contactName", contact?.optString("name").orEmpty()).put("phone", contact?.optString("tel").orEmpty())
            .put("title", reminder.optString("content")).put("isDel", if (customer == null) 1 else 0)
            .put("isRemind", if (reminder.optLong("time") * 1000 <= System.currentTimeMillis()) 1 else 0)
    }

    /** A reminder as the board reads it (ReminderModel): its time as "yyyy-MM-dd HH:mm", state 1 when done. */
    private fun reminder(reminder: JSONObject): JSONObject = base(reminder)
        .put("remindTime", SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(reminder.optLong("time") * 1000)))
        .put("content", reminder.optString("content")).put("remarks", reminder.optString("remark"))
        .put("state", reminder.optInt("state"))

    /** A reminder come due as a system notification (ReminderNotice): its time in seconds. */
    private fun notice(reminder: JSONObject): JSONObject = base(reminder)
        .put("remindTime", reminder.optLong("time")).put("remark", reminder.optString("remark"))

    /** My card from my profile; "track" counts my card's visitors, "ai" the numbers my robots called today. */
    private fun home(call: Call): Any {
        val profile = store.profile(call.account)
        val position = objects(profile.optJSONArray("department")).firstOrNull()
        val card = JSONObject().put("name", profile.optString("name")).put("position", position?.optString("job").orEmpty())
            .put("company", profile.optString("companyName")).put("headIcon", profile.optString("headIcon"))
            .put("phone", call.account.phone).put("wechat", profile.optString("wechat")).put("cover", "").put("qrcode", store.cardCodes[call.account.id].orEmpty())
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        val calledToday = store.taskCustomers.count {
            it.optLong("employeeId") == call.account.id && SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Store.ISO.parse(it.getString("startTime"))) == today
        }
        return JSONObject().put("card", card).put("track", store.visitors.count { it.optLong("employeeId") == call.account.id })
            .put("ai", calledToday)
    }

    /**
     * My recent messages, newest first (at most 20): visitors of my card (type 0, opened by the
     * visitor's id), the intention customers my robots called (type 1, by the called number's id)
     * and my reminders come due (type 2). "sender" is the time shown, "time" the id opened.
     */
    private fun messages(call: Call): Any {
        val format = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
        val items = ArrayList<Pair<Long, JSONObject>>()
        for (visitor in store.visitors.filter { it.optLong("employeeId") == call.account.id }) {
            val guest = visitor.optJSONObject("guest")
            val last = store.chats.filter { it.optString("guest") == guest?.optString("_id") }.maxOfOrNull { it.optLong("msgTimestamp") } ?: 0L
            items += last to JSONObject().put("_id", "v" + visitor.optString("_id")).put("type", 0)
                .put("content", "${guest?.optString("token").orEmpty()}查看了你的名片").put("time", visitor.optString("_id"))
        }
        for (called in store.taskCustomers.filter { it.optLong("employeeId") == call.account.id && it.optString("cate") == "1" }) {
            items += Store.ISO.parse(called.getString("startTime")).time to JSONObject().put("_id", "t" + called.optString("_id"))
                .put("type", 1).put("content", "${called.optString("entname")}是意向客户").put("time", called.optString("_id"))
        }
        for (reminder in due(call)) {
            items += reminder.optLong("time") * 1000 to JSONObject().put("_id", "r" + reminder.optLong("id")).put("type", 2)
                .put("content", "${reminder.optString("companyName")}：${reminder.optString("content")}").put("time", "")
        }
        return JSONArray(items.sortedByDescending { it.first }.take(20).map { (time, message) ->
            message.put("sender", if (time > 0) format.format(Date(time)) else "")
        })
    }

    /**
     * My calls: today's count and seconds, the days since my first call, the averages per day
     * (minutes, calls) and the customers I have won, the company's call targets, and the
     * statistics pages the screen offers.
     */
    private fun statistics(call: Call): Any {
        val calls = store.callRecords.filter { it.optLong("employeeId") == call.account.id }
        val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val today = dayFormat.format(Date())
        val todayCalls = calls.filter { dayFormat.format(Date(millis(it.optString("callTime")))) == today }
        val first = calls.map { millis(it.optString("callTime")) }.filter { it > 0 }.minOrNull()
        val days = if (first == null) 0 else ((System.currentTimeMillis() - first) / 86400000 + 1).toInt()
        val seconds = calls.sumOf { it.optInt("duration") }
        val won = store.customers.count { it.optLong("ownerId") == call.account.id && it.optInt("followState") == 15 }
        val pages = JSONArray(listOf("通话分析" to "/analyze/call_mode", "通话目标" to "/analyze/call_target",
            "客户销售" to "/analyze/sale_mode", "客户统计" to "/analyze/customer", "业绩" to "/analyze/sale",
            "产品" to "/analyze/product").map { JSONObject().put("name", it.first).put("path", it.second) })
        return JSONObject().put("today", JSONObject().put("calls", todayCalls.size).put("durations", todayCalls.sumOf { it.optInt("duration") }))
            .put("useDays", days)
            .put("average", JSONObject().put("averageMinutes", if (days == 0) 0 else seconds / 60 / days)
                .put("totalCalls", if (days == 0) 0 else calls.size / days).put("achieveNum", won))
            .put("callTarget", store.callTarget).put("url", JSONObject().put("app", pages))
    }
}

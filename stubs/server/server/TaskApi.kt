/*
 * The stand-in server's call-task endpoints (the zxm host) and the statistics made from them: the
 * robots' call tasks (seeded) with their queues, started and stopped; the numbers they called
 * (seeded, with transcripts and recordings), filtered and sorted as the app asks, read, typed,
 * pushed to a colleague or claimed (a claimed number becomes the claimer's customer), and the
 * follow-up track of the pushed ones. Every count is made from these at the time of the call.
 */
package server

import org.json.JSONArray
import org.json.JSONObject
import server.CrmServer.ApiError
import server.CrmServer.Call
import server.CustomerApi.Companion.objects
import server.CustomerApi.Companion.page
import java.text.SimpleDateFormat
import java.util.Locale

internal class TaskApi(server: CrmServer) {
    private val store = server.store

    init {
        val zxm = CrmServer.ZXM_PORT
        server.route(zxm, "/task/list") { call ->
            val scene = call["scene"]?.toIntOrNull()
            val status = call["status"]?.toIntOrNull()
            val staff = call["staff"]?.toLongOrNull()
            // scene -1 is the app's "全部" (SpeechTemplate.DEFAULT): every scene
            page(store.tasks.filter { task ->
                owns(call, task) && (scene == null || scene == -1 || task.optInt("scene") == scene) &&
                    (status == null || task.optInt("status") == status) && (staff == null || task.optLong("staff") == staff)
            }.map { task ->
                val called = store.taskCustomers.filter { it.optString("task") == task.getString("_id") }
                JSONObject(task.toString()).apply { remove("queue") }.put("completeQty", called.size)
                    .put("intentionQty", called.count(::intended))
                    .put("pool", task.getJSONObject("pool").put("qty", called.size + task.getJSONArray("queue").length()))
            }, call)
        }
        server.route(zxm, "/task/start") { call ->
            val task = task(call)
            if (task.optInt("status") == RUNNING) throw ApiError("任务已在执行")
            if (task.getJSONArray("queue").length() == 0) throw ApiError("没有待拨打的号码")
            task.put("status", RUNNING)
            null
        }
        server.route(zxm, "/task/stop") { call ->
            val task = task(call)
            if (task.optInt("status") != RUNNING) throw ApiError("任务未在执行")
            task.put("status", STOPPED)
            null
        }
        server.route(zxm, "/task/queue") { call -> task(call).getJSONArray("queue") }
        server.route(zxm, "/task/customer") { call -> page(called(call).map(::row), call) }
        // a called number with its transcript; opening it reads it, and with a page the next of the list is named
        server.route(zxm, "/task/customer/interactions") { call ->
            val called = calledNumber(call["id"])
            val next = if (call["page"] == null) null else called(call).let { list ->
                list.getOrNull(list.indexOf(called) + 1).takeIf { list.contains(called) }
            }
            called.put("readState", 1)
            val customer = JSONObject(called.toString()).apply { remove("interactions") }
                .put("owner", called.optLong("employeeId")).put("next", next?.getString("_id").orEmpty())
            JSONObject().put("customer", customer).put("interactions", called.getJSONArray("interactions"))
        }
        server.route(zxm, "/task/customer/track") { call ->
            val id = calledNumber(call["id"]).getString("_id")
            page(store.tracks.filter { it.optString("task") == id }, call)
        }
        server.route(zxm, "/task/customer/push", ::push)
        server.route(zxm, "/task/customer/update") { call ->
            val called = calledNumber(call["id"])
            if (called.optInt("claimState") != 0 && called.optLong("receiver") != call.account.id) throw ApiError("客户已被领取")
            val cate = call.require("cate").toLongOrNull()
            if (store.intentTypes.none { it.optLong("id") == cate }) throw ApiError("类型不存在")
            called.put("cate", cate.toString())
            null
        }
        // the robots' calls: of all time (company), of today (robot home) and between two dates (statistics)
        server.route(zxm, "/stat/company") { call -> JSONObject().put("summary", summary(store, owned(call))) }
        server.route(CrmServer.MAIN_PORT, "/job/template_statistics") {
            fun count(audit: Int) = store.speechTemplates.count { it.optInt("audit") == audit }
            JSONObject().put("total", store.speechTemplates.size).put("initNum", count(0)).put("auditingNum", count(1))
                .put("passNum", count(2)).put("rejectNum", count(3))
        }
        server.route(zxm, "/mp/employee/summary") { call ->
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            val from = call["startDate"]?.let { day.parse(it).time } ?: 0L
            val to = call["endDate"]?.let { day.parse(it).time + 86400000L } ?: Long.MAX_VALUE
            val calls = owned(call).filter { millis(it) in from until to }
            summary(store, calls).put("trackedQty", calls.count { it.optInt("claimState") != 0 })
                .put("unreadQty", calls.count { it.optInt("readState") == 0 })
        }
    }

    /** The called numbers of the employee (staff or employeeId) or department asked for, else the caller's. */
    private fun owned(call: Call): List<JSONObject> = store.taskCustomers.filter { owns(call, it) }

    /** The called numbers of a task, or of the owner asked for, as the filter narrows and sorts them (type 0 is the app's "all"). */
    private fun called(call: Call): List<JSONObject> {
        val task = call["task"]
        fun atLeast(name: String, value: Int) = call[name]?.toIntOrNull()?.let { if (it == 0) value == 0 else value >= it } ?: true
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val from = call["startTime"]?.takeIf { it.isNotEmpty() }?.let { day.parse(it).time } ?: 0L
        val to = call["endTime"]?.takeIf { it.isNotEmpty() }?.let { day.parse(it).time + 86400000L } ?: Long.MAX_VALUE
        val list = store.taskCustomers.filter { called ->
            val duration = called.optInt("duration")
            (if (task != null) called.optString("task") == task else owns(call, called)) &&
                call["scene"].let { it == null || it == called.optString("scene") } &&
                call["state"].let { it.isNullOrEmpty() || it == called.optString("state") } &&
                call["limit"].let { it == null || it == "0" || it == called.optString("cate") } &&
                call["readState"].let { it == null || it.toInt() == called.optInt("readState") } &&
                call["status"].let { it.isNullOrEmpty() || (it == "1") == followed(called) } &&
                atLeast("times", called.optInt("times")) && atLeast("tagCount", called.getJSONArray("tags").length()) &&
                when (call["duration"]?.toIntOrNull()) {
                    null -> true
                    0 -> duration == 0
                    1 -> duration in 1..30
                    2 -> duration in 31..60
                    3 -> duration in 61..180
                    else -> duration > 180
                } && millis(called) in from until to
        }
        val sort = call["sort"]?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) } ?: JSONObject().put("startTime", "desc")
        val key = sort.keys().next()
        val ordered = when (key) {
            "duration", "times", "status" -> list.sortedBy { it.optInt(key) }
            else -> list.sortedBy { millis(it) }
        }
        return if (sort.get(key).toString().let { it == "desc" || it == "-1" }) ordered.reversed() else ordered
    }

    /** A called number as the lists show it: its task and robot named. */
    private fun row(called: JSONObject): JSONObject {
        val task = store.tasks.first { it.getString("_id") == called.getString("task") }
        val robot = store.robots.firstOrNull { it.getString("_id") == task.getJSONArray("robots").optString(0) }
        return JSONObject(called.toString()).apply { remove("interactions") }
            .put("task", JSONObject().put("_id", task.getString("_id")).put("name", task.getString("name")))
            .put("robot", robot ?: JSONObject()).put("name", called.optString("contact"))
            .put("trackQty", store.tracks.count { it.optString("task") == called.getString("_id") })
    }

    /**
     * Pushes the called number to the employee; pushed to the caller, it is claimed: it becomes the
     * caller's customer (a new one, unless one of theirs has the number). Answers the successes and errors.
     */
    private fun push(call: Call): Any {
        val called = calledNumber(call["id"])
        val to = store.accounts.firstOrNull { it.id == call.require("employeeId").toLongOrNull() } ?: throw ApiError("员工不存在")
        val result = JSONObject().put("successList", JSONArray()).put("errorList", JSONArray())
        if (called.optInt("claimState") != 0 && called.optLong("receiver") != call.account.id) {
            result.getJSONArray("errorList").put(JSONObject().put("name", called.optString("entname")).put("error", "客户已被领取"))
            return result
        }
        val now = Store.ISO.format(java.util.Date())
        val success = JSONObject().put("_id", called.getString("_id"))
        if (to.id == call.account.id) {
            val tel = called.getString("tel")
            val customer = store.customers.firstOrNull { customer ->
                customer.optLong("ownerId") == to.id && objects(customer.optJSONArray("contacts")).any { it.optString("tel") == tel }
            } ?: store.newId().let { JSONObject().put("cid", it).put("uniqueKey", "c$it").put("ownerId", to.id) }
                .put("companyName", called.optString("entname")).put("state", called.optString("state")).put("source", "机器人外呼")
                .put("contacts", JSONArray().put(JSONObject().put("id", store.newId()).put("name", called.optString("contact")).put("tel", tel)))
                .also { store.customers += it }
            called.put("claimState", 1).put("cid", customer.getLong("cid"))
            success.put("customerId", customer.getLong("cid").toString()).put("uniqueKey", customer.getString("uniqueKey"))
        }
        if (store.tracks.none { it.optString("task") == called.getString("_id") && it.optLong("employeeId") == to.id }) {
            store.tracks += JSONObject().put("_id", "tr${store.newId()}").put("task", called.getString("_id")).put("status", "0")
                .put("employeeId", to.id).put("employeeName", to.profile.optString("name")).put("employeePhone", to.phone).put("pushTime", now)
        }
        called.put("pushState", 1).put("receiver", to.id)
        result.getJSONArray("successList").put(success)
        return result
    }

    private fun task(call: Call): JSONObject =
        store.tasks.firstOrNull { it.getString("_id") == call.require("taskId") } ?: throw ApiError("任务不存在")

    private fun calledNumber(id: String?): JSONObject =
        store.taskCustomers.firstOrNull { it.getString("_id") == id } ?: throw ApiError("客户不存在")

    private fun followed(called: JSONObject) = store.tracks.any { it.optString("task") == called.getString("_id") && it.optString("status") == "1" }

    companion object {
        const val RUNNING = 1
        const val STOPPED = 3

        /** Types 1 and 2 (A and B) are the intended customers. */
        fun intended(called: JSONObject) = called.optString("cate") == "1" || called.optString("cate") == "2"

        /** The calls' counts, minutes, intended customers and the count of each intent type. */
        fun summary(store: Store, calls: List<JSONObject>): JSONObject {
            val intentions = JSONObject()
            for (type in store.intentTypes) {
                intentions.put(type.optString("id"), calls.count { it.optString("cate") == type.optString("id") })
            }
            return JSONObject().put("callTimes", calls.size).put("throughTimes", calls.count { it.optInt("duration") > 0 })
                .put("intentNum", calls.count(::intended)).put("duration", calls.sumOf { it.optInt("duration") })
                .put("feeMins", calls.sumOf { (it.optInt("duration") + 59) / 60 }).put("intentions", intentions)
        }

        /** Whether the item is of the employee (staff or employeeId) or department asked for, else of the caller. */
        fun owns(call: Call, item: JSONObject): Boolean {
            val employee = (call["staff"] ?: call["employeeId"])?.toLongOrNull()
            val department = (call["deptId"] ?: call["departmentId"])?.toLongOrNull()
            return when {
                employee != null -> item.optLong("employeeId") == employee
                department != null -> item.optLong("deptId") == department
                else -> item.optLong("employeeId") == call.account.id
            }
        }

        fun millis(called: JSONObject): Long = Store.ISO.parse(called.getString("startTime")).time
    }
}

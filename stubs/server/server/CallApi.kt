/*
 * The stand-in server's endpoints for what the app's background jobs submit: a follow-up with its
 * call, a call from the dial pad, and later facts of a call (e.g. its recording). Each is kept with
 * its submitter; a follow-up or call needs a phone and an edit a known recording or follow-up. A
 * follow-up of a customer updates the customer and takes it off the pending-call list.
 */
package server

import org.json.JSONObject
import server.CrmServer.ApiError
import server.CrmServer.Call

internal class CallApi(server: CrmServer) {
    private val store = server.store

    init {
        val main = CrmServer.MAIN_PORT
        server.route(main, "/customer/follow_save") { save(it, "follow") }
        server.route(main, "/customer/dial_follow_save") { save(it, "dial") }
        server.route(main, "/customer/follow_edit", ::edit)
    }

    private fun data(call: Call): JSONObject = try {
        JSONObject(call.require("data"))
    } catch (e: org.json.JSONException) {
        throw ApiError("数据格式错误")
    }

    private fun save(call: Call, kind: String): Any {
        val record = data(call)
        if (record.optString("phone").isEmpty() && !record.has("cid")) throw ApiError("缺少号码")
        record.put("id", store.callRecords.size + 1L).put("kind", kind).put("employeeId", call.account.id)
        store.customer(record.optLong("cid"))?.let { customer ->
            // A follow-up of a customer is its last contact, and takes it off the pending-call list.
            record.put("companyName", customer.optString("companyName"))
            customer.put("lastContactTime", System.currentTimeMillis() / 1000).put("followState", record.opt("followState"))
                .put("state", record.opt("state"))
            store.pendingOf(call.account).remove(customer.optString("uniqueKey"))
            // a claimed robot-called number that this customer came from is now followed up
            for (called in store.taskCustomers.filter { it.optLong("cid") == customer.optLong("cid") }) {
                store.tracks.filter { it.optString("task") == called.optString("_id") && it.optLong("employeeId") == call.account.id }
                    .forEach { it.put("status", "1").put("trackTime", Store.ISO.format(java.util.Date())).put("comment", record.optString("remark")) }
            }
        }
        store.callRecords += record
        return JSONObject().put("id", record.getLong("id"))
    }

    /** Matches the record by followId, else by uniqueKey, and sets the submitted fields on it. */
    private fun edit(call: Call): Any? {
        val update = data(call)
        val record = store.callRecords.firstOrNull {
            update.has("followId") && it.optLong("id") == update.optLong("followId") ||
                update.has("uniqueKey") && it.optString("uniqueKey") == update.optString("uniqueKey")
        } ?: throw ApiError("跟进记录不存在")
        for (key in update.keys()) record.put(key, update.get(key))
        return null
    }
}

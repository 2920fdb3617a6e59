/*
 * The stand-in server's endpoints for customers: searching my customers, adding one (or turning a
 * dialled call into one), a customer's details, contacts and products, reminders, the follow-ups
 * and calls the app submitted (detail, my history, a colleague's log), the pending-call list, my leads
 * and followed customers, and handing customers to a colleague.
 * Lists are paged ({"total", "data"}) and computed from the store.
 */
package server

import org.json.JSONArray
import org.json.JSONObject
import server.CrmServer.ApiError
import server.CrmServer.Call
import java.text.SimpleDateFormat
import java.util.Locale

internal class CustomerApi(server: CrmServer) {
    private val store = server.store

    init {
        val main = CrmServer.MAIN_PORT
        server.route(main, "/customer/search", ::search)
        server.route(main, "/customer/add", ::add)
        server.route(main, "/customer/turn_customer_by_dial", ::turnDial)
        server.route(main, "/customer/detail") { detail(customer(it)) }
        server.route(main, "/customer/field_list") { JSONArray(store.fields) }
        server.route(main, "/product/list") { JSONArray(store.products) }
        server.route(main, "/customer/related_product_info") { page(objects(customer(it).optJSONArray("products")), it) }
        server.route(main, "/customer/contacts", ::contacts)
        server.route(main, "/customer/contacts_edit", ::addContact)
        server.route(main, "/remind/add", ::addReminder)
        server.route(main, "/customer/follow_detail", ::followDetail)
        server.route(main, "/trend/last_follow_Contact") { call ->
            page(store.callRecords.filter { it.optLong("employeeId") == call.account.id }.reversed().map(::history), call)
        }
        server.route(main, "/team/follow_log", ::followLog)
        server.route(main, "/customer/get_relatioin_employee") { call ->
            page(store.accounts.filter { it !== call.account }
                .map { JSONObject().put("id", it.id).put("realname", it.profile.optString("name")) }, call)
        }
        server.route(main, "/customer/pending_calls") { call ->
            page(store.pendingOf(call.account).mapNotNull { store.customerByKey(it) }.map(::row), call)
        }
        server.route(main, "/customer/pending_call_customer") { call ->
            store.pendingOf(call.account).firstNotNullOfOrNull { store.customerByKey(it) }?.let(::task)
        }
        server.route(main, "/customer/group_delete_single") { call ->
            val keys = call.require("uniqueKeys").split(",").map { it.trim() }
            // group 1 is the pending-call list, any other one of my customer groups
            if (call.require("groupId") != "1") GroupApi.remove(GroupApi.group(store, call), keys) else pendingGroup(call).removeAll { it in keys }
            null
        }
        server.route(main, "/customer/group_clean") { pendingGroup(it).clear(); null }
        server.route(main, "/customer/potentials", ::potentials)
        server.route(main, "/customer/transfer_to_other", ::transfer)
    }

    /** My customers, latest contact first: type 1 the leads (no follow state past 线索), type 2 those followed up. */
    private fun potentials(call: Call): Any {
        if (call["groupId"] != null) { // ChooseGroupCustomerActivity: those not yet in the group
            val keys = GroupApi.keys(GroupApi.group(store, call))
            return page(mine(call).filter { it.optString("uniqueKey") !in keys }.map(::row), call)
        }
        val followed = when (call.require("type")) {
            "1" -> false
            "2" -> true
            else -> throw ApiError("类型错误")
        }
        return page(mine(call).filter { (it.optInt("followState") > 1) == followed }
            .sortedByDescending { it.optLong("lastContactTime") }.map(::row), call)
    }

    /** Hands my customers to a colleague: they leave my pending-call list and my groups. */
    private fun transfer(call: Call): Any? {
        val keys = call.require("uniqueKeys").split(",").map { it.trim() }
        val employeeId = call.require("employeeId").toLongOrNull()
        if (employeeId == call.account.id || store.accounts.none { it.id == employeeId }) throw ApiError("同事不存在")
        val customers = mine(call).filter { it.optString("uniqueKey") in keys }
        if (customers.size != keys.size) throw ApiError("客户不存在")
        customers.forEach { it.put("ownerId", employeeId) }
        store.pendingOf(call.account).removeAll { it in keys }
        store.groups.filter { it.optLong("ownerId") == call.account.id }.forEach { group ->
            val left = keysOf(group.getJSONArray("keys")).filter { it !in keys }
            group.put("keys", JSONArray(left))
        }
        return null
    }

    private fun keysOf(array: JSONArray): List<String> = (0 until array.length()).map { array.getString(it) }

    /** Group 1 is the caller's pending-call list. */
    private fun pendingGroup(call: Call): MutableList<String> =
        if (call.require("groupId") == "1") store.pendingOf(call.account) else throw ApiError("分组不存在")

    private fun customer(call: Call): JSONObject =
        store.customer(call.require("cid").toLongOrNull() ?: 0) ?: throw ApiError("客户不存在")

    private fun mine(call: Call): List<JSONObject> = store.customers.filter { it.optLong("ownerId") == call.account.id }

    /** My customers whose name, contacts' names or phones hold the keyword. */
    private fun search(call: Call): Any {
        val keyword = call["keyword"].orEmpty().trim()
        return page(mine(call).filter { customer ->
            keyword.isEmpty() || customer.optString("companyName").contains(keyword) ||
                objects(customer.optJSONArray("contacts")).any { it.optString("name").contains(keyword) || it.optString("tel").contains(keyword) }
        }.map(::row), call)
    }

    private fun newCustomer(call: Call, name: String, contact: String, phone: String): JSONObject {
        val cid = store.newId()
        return JSONObject().put("cid", cid).put("uniqueKey", "c$cid").put("ownerId", call.account.id)
            .put("companyName", name).put("source", "自行添加").put("lastContactTime", System.currentTimeMillis() / 1000)
            .put("contacts", JSONArray().put(JSONObject().put("id", store.newId()).put("name", contact).put("tel", phone)))
            .put("products", JSONArray())
            .also { store.customers += it }
    }

    private fun add(call: Call): Any? {
        val customer = newCustomer(call, call.require("companyName"), call.require("contact"), call.require("phone"))
        customer.put("state", call["state"].orEmpty()).put("otherPhone", call["otherPhone"].orEmpty())
        return null
    }

    /** A call made from the dial pad becomes my customer, linked to the product. */
    private fun turnDial(call: Call): Any? {
        val record = store.callRecords.firstOrNull {
            it.optLong("id") == call.require("followId").toLongOrNull() && it.optLong("employeeId") == call.account.id
        } ?: throw ApiError("通话记录不存在")
        if (record.optLong("cid") != 0L) throw ApiError("该号码已是您的客户")
        val product = store.products.firstOrNull { it.optLong("id") == call.require("productId").toLongOrNull() }
            ?: throw ApiError("产品不存在")
        val customer = newCustomer(call, call.require("companyName"), call.require("contact"), call.require("phone"))
        customer.getJSONArray("products").put(JSONObject().put("productId", product.getLong("id"))
            .put("productName", product.getString("name")).put("salePrice", product.optString("discountPrice"))
            .put("saleState", "线索").put("contact", call.require("contact")))
        record.put("cid", customer.getLong("cid")).put("companyName", customer.getString("companyName"))
            .put("contact", call.require("contact"))
        return null
    }

    private fun detail(customer: JSONObject): Any = JSONObject(customer.toString()).apply {
        remove("contacts")
        remove("products")
        put("field", JSONArray())
    }

    /** A customer's contacts; a contact's "cid" is its own id, which reminders name. */
    private fun contacts(call: Call): Any = customer(call).let { customer ->
        page(objects(customer.optJSONArray("contacts")).map {
            JSONObject(it.toString()).put("cid", it.optLong("id")).put("company", customer.optString("companyName"))
        }, call)
    }

    private fun addContact(call: Call): Any? {
        val customer = store.customerByKey(call.require("uniqueKey")) ?: throw ApiError("客户不存在")
        val contact = JSONObject().put("id", store.newId()).put("name", call.require("name")).put("tel", call.require("tel"))
        customer.getJSONArray("contacts").put(contact)
        return null
    }

    private fun addReminder(call: Call): Any? {
        val customer = customer(call)
        val contactId = call.require("contactId").toLongOrNull()
        if (objects(customer.optJSONArray("contacts")).none { it.optLong("id") == contactId }) throw ApiError("联系人不存在")
        store.reminders += JSONObject().put("id", store.newId()).put("employeeId", call.account.id)
            .put("time", call.require("time").toLong()).put("cid", customer.getLong("cid")).put("contactId", contactId)
            .put("companyName", customer.optString("companyName")).put("content", call.require("content"))
            .put("remark", call["remark"].orEmpty())
        return null
    }

    private fun record(call: Call): JSONObject {
        val id = call.require("id").toLongOrNull()
        val record = store.callRecords.firstOrNull { it.optLong("id") == id } ?: throw ApiError("跟进记录不存在")
        if (call["isTeam"] != "1" && record.optLong("employeeId") != call.account.id) throw ApiError("跟进记录不存在")
        return record
    }

    /** A follow-up as FollowUpRecord reads it: call and end time in milliseconds, the schedule in seconds. */
    private fun followDetail(call: Call): Any {
        val record = record(call)
        val product = store.products.firstOrNull { it.optLong("id") == record.optLong("productId") }
        return JSONObject(record.toString()).put("callTime", millis(record.optString("callTime")))
            .put("endTime", millis(record.optString("endTime"))).put("productName", product?.optString("name"))
            .put("scheduleTime", millis(record.optString("scheduleTime")) / 1000)
    }

    /** A colleague's follow-ups, by follow state, sorted by time (sort 3: oldest first). */
    private fun followLog(call: Call): Any {
        val employeeId = call.require("employeeId").toLong()
        val state = call["followState"].orEmpty()
        val records = store.callRecords.filter {
            it.optLong("employeeId") == employeeId && it.optString("kind") == "follow" &&
                (state.isEmpty() || it.optString("followState") == state)
        }.sortedBy { millis(it.optString("callTime")) }
        return page((if (call["sort"] == "3") records else records.reversed()).map(::history), call)
    }

    companion object {
        const val PAGE_SIZE = 20
        private const val TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"

        fun objects(array: JSONArray?): List<JSONObject> =
            if (array == null) emptyList() else (0 until array.length()).map { array.getJSONObject(it) }

        /** One page (from 1; 0 is the first too) of the items, pageSize of them when the app asks. */
        fun page(items: List<JSONObject>, call: Call): JSONObject {
            val page = maxOf(call["page"]?.toIntOrNull() ?: 1, 1)
            val size = call["pageSize"]?.toIntOrNull()?.takeIf { it > 0 } ?: PAGE_SIZE
            return JSONObject().put("total", items.size).put("data", JSONArray(items.drop((page - 1) * size).take(size)))
        }

        fun millis(time: String): Long = try {
            SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time)?.time ?: 0
        } catch (e: java.text.ParseException) {
            0
        }

        /** A customer as a row of a list (CallRecord). */
        fun row(customer: JSONObject): JSONObject = JSONObject(customer.toString()).apply {
            remove("products")
            put("followState", customer.optInt("followState", 1)) // one not yet followed up is a lead
            put("contact", objects(customer.optJSONArray("contacts")).firstOrNull()?.optString("name").orEmpty())
            put("contactNum", customer.optJSONArray("contacts")?.length() ?: 0)
            remove("contacts")
        }

        /** A customer as the next call of the pending list (CallTask). */
        fun task(customer: JSONObject): JSONObject = row(customer).put("contacts", customer.optJSONArray("contacts"))
            .put("pendingId", customer.optLong("cid"))

        /** A submitted call as a row of a call history (RecentCallContact). */
        fun history(record: JSONObject): JSONObject = JSONObject(record.toString()).put("followId", record.optLong("id"))
            .put("lastContactTime", millis(record.optString("callTime")) / 1000).put("isDel", 0)
    }
}

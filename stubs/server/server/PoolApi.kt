/*
 * The stand-in server's endpoints for the public pool's recycle bin, the enterprise data of the
 * big-data host (search, statistics, import), phone contacts imported as customers, the team
 * monitor's call totals and the customer groups. All are computed from the store.
 */
package server

import org.json.JSONArray
import org.json.JSONObject
import server.CrmServer.ApiError
import server.CrmServer.Call
import server.CustomerApi.Companion.objects
import server.CustomerApi.Companion.page
import server.CustomerApi.Companion.row

internal class PoolApi(server: CrmServer) {
    private val store = server.store

    init {
        val main = CrmServer.MAIN_PORT
        val weimao = CrmServer.WEIMAO_PORT
        server.route(main, "/customer/customer_public_recycle_list") { call ->
            val keyword = call["keyword"].orEmpty()
            page(store.customers.filter { it.optString("pool") == "recycle" && it.optString("companyName").contains(keyword) }
                .map(::row), call)
        }
        server.route(main, "/recycle/customer_public_recover") { call ->
            recycled(call).forEach { it.put("pool", "public") }
            null
        }
        server.route(main, "/recycle/customer_public_delete") { call ->
            store.customers.removeAll(recycled(call))
            null
        }
        server.route(weimao, "/search", ::search)
        server.route(weimao, "/stats") {
            JSONObject().put("total", store.enterprises.size)
                .put("telcount", store.enterprises.count { it.optString("tel").isNotEmpty() })
                .put("newtoday", 0).put("modifytotal", store.enterprises.count { imported(it) != null })
        }
        server.route(weimao, "/import_by_cid", ::import)
        server.route(main, "/customer/mobile_customer_add", ::addContacts)
        server.route(main, "/job/eye_of_god", ::eyeOfGod)
        server.route(main, "/customer/groups") { call ->
            page(store.groups.filter { it.optLong("ownerId") == call.account.id }.map {
                JSONObject().put("id", it.getLong("id")).put("name", it.getString("name")).put("total", it.getJSONArray("keys").length())
            }, call)
        }
        server.route(main, "/customer/group_add") { call ->
            val name = call.require("name")
            if (store.groups.any { it.optLong("ownerId") == call.account.id && it.optString("name") == name }) throw ApiError("分组已存在")
            store.groups += JSONObject().put("id", store.newId()).put("ownerId", call.account.id).put("name", name).put("keys", JSONArray())
            null
        }
    }

    private fun recycled(call: Call): List<JSONObject> {
        val keys = call.require("uniqueKeys").split(",").map { it.trim() }
        return store.customers.filter { it.optString("pool") == "recycle" && it.optString("uniqueKey") in keys }
            .also { if (it.size != keys.size) throw ApiError("客户不在回收站中") }
    }

    private fun imported(enterprise: JSONObject): JSONObject? = store.customerByKey(enterprise.getString("cid"))

    /**
     * The enterprises whose name or business scope holds the keyword, in the province or city
     * (filter "province") and the industry (filter category_level_one, with category_level_two
     * its parent when a sub-industry is chosen) that the filter names, with a phone when asked;
     * each with its count of contacts (contactscount: its phone's one, if it has a phone).
     */
    private fun search(call: Call): Any {
        val keyword = call["keyword"].orEmpty().trim()
        val filter = JSONObject(call["filter"] ?: "{}")
        val area = filter.optString("province")
        val industry = filter.optString("category_level_one")
        val sub = filter.has("category_level_two")
        return page(store.enterprises.filter {
            (keyword.isEmpty() || it.optString("entname").contains(keyword) || it.optString("opscope").contains(keyword)) &&
                (area.isEmpty() || it.optString("provinceId") == area || it.optString("cityId") == area) &&
                (industry.isEmpty() || it.optString(if (sub) "subcategory" else "category") == industry) &&
                (!filter.has("contact") || filter.optInt("contact") == 0 || it.optString("tel").isNotEmpty())
        }.map { JSONObject(it.toString()).put("contactscount", if (it.optString("tel").isEmpty()) 0 else 1) }, call)
    }

    /** Type 2 puts the enterprises into the public pool, type 1 makes them my customers. */
    private fun import(call: Call): Any? {
        val type = call.require("type")
        if (type != "1" && type != "2") throw ApiError("导入类型错误")
        val ids = call.require("cids").split(",").map { it.trim() }
        val chosen = ids.map { id -> store.enterprises.firstOrNull { it.getString("cid") == id } ?: throw ApiError("企业不存在") }
        for (enterprise in chosen) {
            val customer = imported(enterprise) ?: JSONObject().put("cid", store.newId()).put("uniqueKey", enterprise.getString("cid"))
                .put("companyName", enterprise.getString("entname")).put("province", enterprise.optString("province"))
                .put("city", enterprise.optString("city")).put("category", enterprise.optString("industry"))
                .put("lerep", enterprise.optString("lerep")).put("regcap", enterprise.optString("regcap"))
                .put("scope", enterprise.optString("opscope")).put("source", "大数据导入").put("state", "1")
                .put("importTime", System.currentTimeMillis() / 1000)
                .put("contacts", JSONArray().apply {
                    if (enterprise.optString("tel").isNotEmpty()) {
                        put(JSONObject().put("id", store.newId()).put("name", enterprise.optString("contact")).put("tel", enterprise.optString("tel")))
                    }
                }).put("products", JSONArray()).also { store.customers += it }
            if (type == "1") customer.put("ownerId", call.account.id).remove("pool") else customer.put("pool", "public")
        }
        return null
    }

    /** Each contact becomes my customer; those without a phone, or whose phone a customer has, are refused. */
    private fun addContacts(call: Call): Any {
        val contacts = try {
            JSONArray(call.require("data"))
        } catch (e: org.json.JSONException) {
            throw ApiError("数据格式错误")
        }
        val refused = JSONArray()
        for (contact in objects(contacts)) {
            val phone = contact.optString("phone").replace("[\\s-]".toRegex(), "")
            val known = store.customers.any { customer ->
                objects(customer.optJSONArray("contacts")).any { it.optString("tel") == phone }
            }
            if (phone.isEmpty() || known) {
                refused.put(JSONObject(contact.toString()).put("error", if (phone.isEmpty()) "号码为空" else "号码已存在"))
                continue
            }
            val cid = store.newId()
            // "name" is the customer's name (the contact's company, or its name and phone), "contactName" the person's
            val name = contact.optString("contactName").ifEmpty { phone }
            store.customers += JSONObject().put("cid", cid).put("uniqueKey", "c$cid").put("ownerId", call.account.id)
                .put("companyName", contact.optString("name").ifEmpty { name }).put("source", "通讯录导入").put("state", "1")
                .put("contacts", JSONArray().put(JSONObject().put("id", store.newId()).put("name", name).put("tel", phone)
                    .put("job", contact.optString("job")).put("department", contact.optString("department"))))
                .put("products", JSONArray())
        }
        return refused
    }

    /** The call totals of the company and of each employee (of a department or one colleague when asked). */
    private fun eyeOfGod(call: Call): Any {
        val employeeId = call["employeeId"]?.toLongOrNull()
        val department = call["departmentId"]?.toLongOrNull()?.let { id ->
            CompanyApi.departmentNames(store).getOrNull(id.toInt() - 1)
        }
        val staff = store.accounts.filter { account ->
            (employeeId == null || account.id == employeeId) && (department == null ||
                objects(account.profile.optJSONArray("department")).any { it.optString("department") == department })
        }
        val employees = staff.map { stats(it.id, listOf(it)) }
        return JSONObject().put("company", stats(0, staff)).put("employee", JSONArray(employees))
    }

    private fun stats(id: Long, staff: List<Store.Account>): JSONObject {
        val ids = staff.map { it.id }
        val calls = store.callRecords.filter { it.optLong("employeeId") in ids }
        val answered = calls.count { it.optInt("state") == 5 }
        val seconds = calls.sumOf { it.optInt("duration") }
        val customers = store.customers.filter { it.optLong("ownerId") in ids }
        val one = staff.singleOrNull()?.takeIf { id != 0L }
        val position = objects(one?.profile?.optJSONArray("department")).firstOrNull()
        return JSONObject().put("id", id).put("name", one?.profile?.optString("name") ?: "").put("phone", one?.phone ?: "")
            .put("headIcon", one?.profile?.optString("headIcon") ?: "")
            .put("department", position?.optString("department") ?: "").put("job", position?.optString("job") ?: "")
            .put("callNum", calls.size).put("validNum", answered).put("duration", seconds / 60)
            .put("averageDuration", if (calls.isEmpty()) 0 else seconds / 60 / calls.size)
            .put("callRate", if (calls.isEmpty()) 0 else answered * 100 / calls.size)
            .put("customerNum", customers.size).put("clients", customers.count { it.optInt("followState") == 3 })
            .put("saleTotal", customers.count { it.optInt("followState") == 15 })
    }
}

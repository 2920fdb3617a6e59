/*
 * The stand-in server's endpoints for the company's settings that the app keeps on the phone: the
 * speech templates and customer intent types (seeded, as the app cannot create them), the phone
 * white list, and the departments with their staff, made from the staff's department names.
 */
package server

import org.json.JSONArray
import org.json.JSONObject
import server.CrmServer.Call

internal class CompanyApi(server: CrmServer) {
    private val store = server.store

    init {
        val main = CrmServer.MAIN_PORT
        server.route(main, "/script/template") { JSONArray(store.speechTemplates) }
        server.route(main, "/script/intent_type") { JSONArray(store.intentTypes) }
        server.route(main, "/customer/phone_white_list") { JSONArray(store.whitePhones) }
        server.route(main, "/job/department_employee_all", ::structure)
    }

    /**
     * The organisation as OrganizationTree reads it: each department named in the staff's
     * profiles, numbered from 1 in the order first named, and each member with the departments
     * they are in.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun structure(call: Call): Any {
        val ids = LinkedHashMap<String, Int>()
        departmentNames(store).forEach { ids[it] = ids.size + 1 }
        val employees = JSONArray()
        for (account in store.accounts) {
            val depts = JSONArray()
            val named = account.profile.optJSONArray("department") ?: JSONArray()
            for (i in 0 until named.length()) {
                val name = named.getJSONObject(i).getString("department")
                depts.put(ids.getOrPut(name) { ids.size + 1 })
            }
            employees.put(JSONObject().put("id", account.id).put("name", account.profile.optString("name"))
                .put("headIcon", account.profile.optString("headIcon"))
                .put("super_admin", account.profile.optInt("super_admin")).put("depts", depts))
        }
        val departments = JSONArray()
        for ((name, id) in ids) departments.put(JSONObject().put("id", id).put("name", name).put("deptIds", JSONArray()))
        return JSONObject().put("departments", departments).put("employees", employees)
    }

    companion object {
        /** The departments that the staff's profiles name, in the order first named: department id n is the n-th. */
        fun departmentNames(store: Store): List<String> = store.accounts.flatMap { account ->
            val named = account.profile.optJSONArray("department") ?: JSONArray()
            (0 until named.length()).map { named.getJSONObject(it).getString("department") }
        }.distinct()
    }
}

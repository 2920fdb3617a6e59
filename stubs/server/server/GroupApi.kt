/*
 * The stand-in server's endpoints for my customer groups (PoolApi lists and adds them): renaming
 * and deleting a group, its customers (by name, a page of pageSize at a time), my customers not
 * yet in it, putting customers into it and taking one out. A group holds its customers' unique
 * keys; only my own groups and customers are touched.
 */
package server

import org.json.JSONArray
import org.json.JSONObject
import server.CrmServer.ApiError
import server.CrmServer.Call
import server.CustomerApi.Companion.page
import server.CustomerApi.Companion.row

internal class GroupApi(server: CrmServer) {
    private val store = server.store

    init {
        val main = CrmServer.MAIN_PORT
        server.route(main, "/customer/group_delete") { call -> store.groups.remove(group(store, call)); null }
        server.route(main, "/customer/group_rename") { call ->
            val group = group(store, call)
            val name = call.require("name")
            if (store.groups.any { it !== group && it.optLong("ownerId") == call.account.id && it.optString("name") == name }) throw ApiError("分组已存在")
            group.put("name", name)
            null
        }
        server.route(main, "/customer/group_customer_list") { call ->
            val name = call["companyName"].orEmpty()
            page(keys(group(store, call)).mapNotNull { store.customerByKey(it) }
                .filter { it.optString("companyName").contains(name) }.map(::row), call)
        }
        server.route(main, "/customer/group_add_all") { call ->
            val group = group(store, call)
            val keys = call.require("uniqueKeys").split(",").map { it.trim() }
            if (keys.any { key -> store.customerByKey(key)?.optLong("ownerId") != call.account.id }) throw ApiError("客户不存在")
            val held = keys(group)
            keys.distinct().filter { it !in held }.forEach { group.getJSONArray("keys").put(it) }
            null
        }
    }

    companion object {
        /** The caller's group that groupId names. */
        fun group(store: Store, call: Call): JSONObject {
            val id = call.require("groupId").toLongOrNull()
            return store.groups.firstOrNull { it.optLong("id") == id && it.optLong("ownerId") == call.account.id } ?: throw ApiError("分组不存在")
        }

        fun keys(group: JSONObject): List<String> = group.getJSONArray("keys").let { keys -> (0 until keys.length()).map { keys.getString(it) } }

        /** Takes the customers out of the group; one not in it is refused. */
        fun remove(group: JSONObject, keys: List<String>) {
            val held = keys(group)
            if (keys.any { it !in held }) throw ApiError("客户不在该分组中")
            group.put("keys", JSONArray(held.filter { it !in keys }))
        }
    }
}

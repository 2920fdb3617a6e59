/*
 * The stand-in server's statistics pages (hostUrl/analyze/...), which the CRM statistics screen
 * opens in its web page screen: small HTML pages computed from the store for the caller, or for
 * the employee (employeeId) or department (deptId, numbered from 1) picked. "type" picks the page
 * of the pair that shares an address; "state" 2 asks for the table form, else the list form.
 */
package server

import org.json.JSONObject
import server.CrmServer.ApiError
import server.CrmServer.Call
import server.CustomerApi.Companion.millis
import server.CustomerApi.Companion.objects
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class AnalyzeApi(server: CrmServer) {
    private val store = server.store

    init {
        val main = CrmServer.MAIN_PORT
        // call analysis (type 1: each one's calls and minutes) and call target (type 2: today's against the company's)
        server.route(main, "/analyze/call_mode") { call ->
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).let { day -> { r: JSONObject -> day.format(Date(millis(r.optString("callTime")))) == day.format(Date()) } }
            if (call["type"] == "2") page(call, "通话目标", staff(call).map { account ->
                val calls = calls(account).filter(today)
                name(account) to "今日通话 ${calls.size}/${store.callTarget.optInt("callsPerDay")}，时长 ${calls.sumOf { it.optInt("duration") } / 60}/${store.callTarget.optInt("minutesPerDay")}分钟"
            }) else page(call, "通话分析", staff(call).map { account ->
                name(account) to "通话 ${calls(account).size} 次，时长 ${calls(account).sumOf { it.optInt("duration") } / 60} 分钟"
            })
        }
        // sales funnel (type 1: the customers at each follow state) and customer statistics (type 2: by source)
        server.route(main, "/analyze/customer_mode") { call ->
            val customers = customers(call)
            if (call["type"] == "2") page(call, "客户统计", customers.groupBy { it.optString("source") }.map { (source, list) -> source to "${list.size}" })
            else page(call, "销售漏斗", customers.groupBy { it.optInt("followState") }.toSortedMap().map { (state, list) -> "跟进状态 $state" to "${list.size}" })
        }
        // performance: each one's won customers and the price of the products linked to them
        server.route(main, "/analyze/sale_mode") { call ->
            page(call, "业绩分析", staff(call).map { account ->
                val won = store.customers.filter { it.optLong("ownerId") == account.id && it.optInt("followState") == 15 }
                name(account) to "成交客户 ${won.size} 个，金额 ${won.flatMap { objects(it.optJSONArray("products")) }.sumOf { it.optString("salePrice").toDoubleOrNull() ?: 0.0 }}"
            })
        }
        // sales by product: the customers each product is linked to
        server.route(main, "/analyze/product_mode") { call ->
            val linked = customers(call).flatMap { objects(it.optJSONArray("products")) }
            page(call, "销量分析", store.products.map { product ->
                product.optString("name") to "${linked.count { it.optLong("productId") == product.optLong("id") }} 个客户"
            })
        }
    }

    /** The employee asked for, a department's staff, else the caller. */
    private fun staff(call: Call): List<Store.Account> {
        call["employeeId"]?.toLongOrNull()?.let { id -> return listOf(store.accounts.firstOrNull { it.id == id } ?: throw ApiError("员工不存在")) }
        val department = call["deptId"]?.toLongOrNull()?.let { id ->
            CompanyApi.departmentNames(store).getOrNull(id.toInt() - 1) ?: throw ApiError("部门不存在")
        } ?: return listOf(call.account)
        return store.accounts.filter { account -> objects(account.profile.optJSONArray("department")).any { it.optString("department") == department } }
    }

    private fun name(account: Store.Account) = account.profile.optString("name")

    private fun calls(account: Store.Account) = store.callRecords.filter { it.optLong("employeeId") == account.id }

    private fun customers(call: Call): List<JSONObject> = staff(call).map { it.id }.let { ids -> store.customers.filter { it.optLong("ownerId") in ids } }

    private fun page(call: Call, title: String, rows: List<Pair<String, String>>): CrmServer.Page {
        val body = if (call["state"] == "2") rows.joinToString("", "<table>", "</table>") { "<tr><td>${it.first}</td><td>${it.second}</td></tr>" }
        else rows.joinToString("", "<ul>", "</ul>") { "<li>${it.first}：${it.second}</li>" }
        return CrmServer.Page("<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$body</body></html>")
    }
}

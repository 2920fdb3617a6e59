/*
 * The stand-in server's endpoints for the WeChat visitors of the cards (the zxm host) and the
 * message tab's counters: the visitors of an employee's card as the opportunity list filters
 * them, one visitor's visits (with the next one of the list) and pushing it to a colleague as a
 * customer, their visits (the card-visit history, which reading marks seen), a visitor's reference
 * for the chat, a message forwarded to an offline visitor (it joins the chats), the card
 * overview's sources and interactions between two dates, the unread intention messages and
 * visits, and the visitors' messages not yet answered. Also the number pools of an employee or
 * department. All are computed from the seeded visitors, articles, chats and intentions, and
 * what the app saved.
 */
package server

import org.json.JSONArray
import org.json.JSONObject
import server.CrmServer.ApiError
import server.CrmServer.Call
import server.CustomerApi.Companion.objects
import server.CustomerApi.Companion.page
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class VisitorApi(server: CrmServer) {
    private val store = server.store

    init {
        val zxm = CrmServer.ZXM_PORT
        server.route(zxm, "/mp/customer/list", ::cards)
        server.route(zxm, "/mp/track/msg") { call ->
            val visitors = owned(call).sortedByDescending(::lastVisit)
            page(visitors.map(::visit), call).also { visitors.forEach { it.put("unread", 0) } }
        }
        server.route(zxm, "/mp/customer/baseinfo") { call ->
            val id = call.require("id")
            val employee = call["employeeId"]?.toLongOrNull() ?: call.account.id
            val visitor = store.visitors.firstOrNull { (it.optString("_id") == id || guestId(it) == id) && it.optLong("employeeId") == employee }
                ?: throw ApiError("访客不存在")
            val customer = store.customers.firstOrNull { it.optLong("ownerId") == employee && it.optString("companyName") == visitor.optString("entname") }
            JSONObject().put("_id", visitor.optString("_id")).put("guest", guestId(visitor)).put("employeeId", employee)
                .put("companyId", store.company.optLong("id")).put("customerId", customer?.optLong("cid") ?: 0)
                .put("uniqueKey", customer?.optString("uniqueKey").orEmpty())
        }
        server.route(zxm, "/mp/push/msg_single") { call ->
            val guest = call.require("guest")
            store.visitors.firstOrNull { guestId(it) == guest && it.optLong("employeeId") == call.account.id } ?: throw ApiError("访客不存在")
            store.chats += JSONObject().put("_id", "c${store.newId()}").put("guest", guest).put("employeeId", call.account.id)
                .put("convType", "robot").put("msgType", "TEXT").put("msgTimestamp", System.currentTimeMillis()).put("body", call.require("content"))
            null
        }
        server.route(zxm, "/mp/customer/detail", ::detail)
        server.route(zxm, "/mp/customer/push", ::push)
        server.route(zxm, "/summary/task", ::overview)
        server.route(zxm, "/mp/unread_count") { call ->
            val intentions = store.intentions.filter { it.optLong("employeeId") == call.account.id && !it.optBoolean("read") }
            val latestIntent = intentions.maxByOrNull { it.optLong("time") }
            val visits = store.visitors.filter { it.optLong("employeeId") == call.account.id && it.optInt("unread") > 0 }
            val latestVisit = visits.maxByOrNull(::lastVisit)
            JSONObject().put("intent", JSONObject().put("count", intentions.size).put("msg", latestIntent?.let {
                JSONObject().put("content", it.optString("content")).put("addTime", Store.ISO.format(Date(it.optLong("time") * 1000)))
            } ?: JSONObject()))
                .put("track", JSONObject().put("count", visits.sumOf { it.optInt("unread") }).put("msg", latestVisit?.let {
                    JSONObject().put("content", action(it)).put("addTime", iso(lastVisit(it)))
                } ?: JSONObject()))
        }
        // the visitors' messages after the employee's last answer to each, with the latest one (time in seconds)
        server.route(zxm, "/mp/ai/chat") { call ->
            val waiting = store.chats.filter { it.optLong("employeeId") == call.account.id }.groupBy { it.optString("guest") }.values
                .flatMap { chats ->
                    val answered = chats.filter { it.optString("convType") != "guest" }.maxOfOrNull { it.optLong("msgTimestamp") } ?: 0L
                    chats.filter { it.optString("convType") == "guest" && it.optLong("msgTimestamp") > answered }
                }
            val latest = waiting.maxByOrNull { it.optLong("msgTimestamp") }
            JSONObject().put("count", waiting.size).put("content", latest?.optString("body").orEmpty())
                .put("time", (latest?.optLong("msgTimestamp") ?: 0L) / 1000)
        }
        server.route(zxm, "/pool/list") { call ->
            JSONArray(store.pools.filter { it.optLong("employeeId") in staff(call) }.sortedByDescending { it.optLong("total") })
        }
    }

    private fun guestId(visitor: JSONObject): String = visitor.optJSONObject("guest")?.optString("_id").orEmpty()

    private fun name(visitor: JSONObject): String = visitor.optJSONObject("guest")?.optString("token").orEmpty()

    /** The visitor's guest as the app reads it (Guest): its name as nickName. */
    private fun guest(visitor: JSONObject): JSONObject = JSONObject(visitor.optJSONObject("guest").toString()).put("nickName", name(visitor))

    /** The staff asked for: one employee (staff / employeeId), a department's (deptId / departmentId, numbered from 1), else the caller. */
    private fun staff(call: Call): List<Long> {
        (call["staff"] ?: call["employeeId"])?.toLongOrNull()?.let { return listOf(it) }
        val department = (call["deptId"] ?: call["departmentId"])?.toLongOrNull()?.let { id ->
            CompanyApi.departmentNames(store).getOrNull(id.toInt() - 1) ?: throw ApiError("部门不存在")
        } ?: return listOf(call.account.id)
        return store.accounts.filter { account ->
            objects(account.profile.optJSONArray("department")).any { it.optString("department") == department }
        }.map { it.id }
    }

    private fun owned(call: Call): List<JSONObject> = staff(call).let { ids -> store.visitors.filter { it.optLong("employeeId") in ids } }

    private fun chats(visitor: JSONObject): List<JSONObject> =
        store.chats.filter { it.optString("guest") == guestId(visitor) && it.optLong("employeeId") == visitor.optLong("employeeId") }

    private fun readers(visitor: JSONObject): Int = store.articles.count { article ->
        article.optLong("employeeId") == visitor.optLong("employeeId") &&
            article.optJSONArray("readers")?.let { readers -> (0 until readers.length()).any { readers.getString(it) == guestId(visitor) } } == true
    }

    /** When the visitor was last seen: the visitor's last message, else when it was seeded. */
    private fun lastVisit(visitor: JSONObject): Long =
        chats(visitor).filter { it.optString("convType") == "guest" }.maxOfOrNull { it.optLong("msgTimestamp") } ?: 0L

    /** A time for the app's ISO readers; none (empty) when not known. */
    private fun iso(millis: Long): String = if (millis > 0) Store.ISO.format(Date(millis)) else ""

    private fun hasPhone(visitor: JSONObject): Boolean =
        visitor.optJSONObject("guest")?.optString("phone").orEmpty().isNotEmpty() || visitor.optString("phone").isNotEmpty()

    private fun interactions(visitor: JSONObject): Int = chats(visitor).size + readers(visitor)

    private fun action(visitor: JSONObject): String =
        name(visitor) + if (visitor.optString("source") == "article") "浏览了你的文章" else "查看了你的名片"

    /** A visitor as the opportunity list reads it (WechatCardModel): "status" 1 once its customer information is saved. */
    private fun card(visitor: JSONObject): JSONObject {
        val time = iso(lastVisit(visitor))
        return JSONObject().put("_id", visitor.optString("_id")).put("guest", guest(visitor))
            .put("employeeId", visitor.optLong("employeeId")).put("companyId", store.company.optLong("id"))
            .put("source", visitor.optString("source")).put("interactions", interactions(visitor))
            .put("hasPhone", hasPhone(visitor)).put("status", if (visitor.optString("entname").isNotEmpty()) 1 else 0)
            .put("readState", if (visitor.optInt("unread") > 0) 0 else 1).put("readArticle", readers(visitor))
            .put("liveness", chats(visitor).count { it.optString("convType") == "guest" }).put("addTime", time).put("lastVisitTime", time)
    }

    /** The visitors of the staff asked for, as the filter ({"status", "readState", "hasPhone", "interactions", "time": {"min", "max"}, "liveness"}) narrows them. */
    private fun cards(call: Call): Any = cardsOf(call, call["filter"] ?: "{}")

    private fun cardsOf(call: Call, text: String): JSONObject {
        val filter = try {
            JSONObject(text)
        } catch (e: org.json.JSONException) {
            throw ApiError("数据格式错误")
        }
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val time = filter.optJSONObject("time")
        val seen = { card: JSONObject -> card.optString("lastVisitTime").takeIf { it.isNotEmpty() }?.let { day.format(Store.ISO.parse(it)) }.orEmpty() }
        val cards = owned(call).map(::card).filter { card ->
            (!filter.has("status") || card.optInt("status") == filter.optInt("status")) &&
                (!filter.has("readState") || card.optInt("readState") == filter.optInt("readState")) &&
                (!filter.has("hasPhone") || card.optBoolean("hasPhone") == filter.optBoolean("hasPhone")) &&
                (!filter.has("interactions") || card.optInt("interactions") >= filter.optInt("interactions")) &&
                (!filter.has("liveness") || card.optInt("liveness") >= filter.optInt("liveness")) &&
                (time?.optString("min").isNullOrEmpty() || seen(card) >= time!!.optString("min")) &&
                (time?.optString("max").isNullOrEmpty() || seen(card).let { it.isNotEmpty() && it <= time!!.optString("max") })
        }
        return page(cards.sortedByDescending { it.optString("lastVisitTime") }, call)
    }

    /**
     * A visitor of mine with its customer information and visits (WechatVisitorDetail): one visit a
     * day, its actions (reading my articles, the messages it sent) newest first; by its id or its guest's
     * (the lists and the "next" visitor name it by its guest). With the list's
     * query (its filter), "next" is the visitor after it in that list.
     */
    private fun detail(call: Call): Any {
        val id = call.require("id")
        val visitor = store.visitors.firstOrNull { (it.optString("_id") == id || guestId(it) == id) && it.optLong("employeeId") == call.account.id }
            ?: throw ApiError("访客不存在")
        val actions = ArrayList<Pair<Long, JSONObject>>()
        for (chat in chats(visitor).filter { it.optString("convType") == "guest" }) {
            actions += chat.optLong("msgTimestamp") to JSONObject().put("type", "chat").put("content", "${name(visitor)}给你发了消息：${chat.optString("body")}")
        }
        for (article in store.articles.filter { a -> a.optLong("employeeId") == call.account.id &&
            a.optJSONArray("readers")?.let { r -> (0 until r.length()).any { r.getString(it) == guestId(visitor) } } == true }) {
            actions += article.optLong("pushTime") to JSONObject().put("type", "viewArticle").put("content", "${name(visitor)}浏览了文章：${article.optString("content")}")
        }
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val tracks = actions.filter { it.first > 0 }.sortedByDescending { it.first }.groupBy { day.format(Date(it.first)) }.map { (date, list) ->
            val length = (list.first().first - list.last().first) / 1000 // the visit's length in seconds, its first action to its last
            JSONObject().put("_id", "${visitor.optString("_id")}-$date").put("tracks", JSONArray(list.map { (time, action) ->
                action.put("addTime", iso(time)).put("visitTime", length)
            }))
        }
        val answer = card(visitor).put("phone", visitor.optString("phone")).put("contact", visitor.optString("contact"))
            .put("entname", visitor.optString("entname")).put("tracks", JSONArray(tracks))
        call["query"]?.takeIf { it.isNotEmpty() }?.let { query ->
            val list = cardsOf(call, query).optJSONArray("data")?.let { data -> (0 until data.length()).map { data.getJSONObject(it) } }.orEmpty()
            val at = list.indexOfFirst { it.optString("_id") == visitor.optString("_id") }
            list.getOrNull(at + 1)?.takeIf { at >= 0 }?.let { next ->
                answer.put("next", JSONObject().put("guest", next.optJSONObject("guest")).put("employeeId", next.optLong("employeeId")))
            }
        }
        return answer
    }

    /** Pushes my visitor to a colleague: its saved customer information becomes the colleague's customer. */
    private fun push(call: Call): Any {
        val visitor = store.visitors.firstOrNull { (it.optString("_id") == call.require("id") || guestId(it) == call["id"]) && it.optLong("employeeId") == call.account.id }
            ?: throw ApiError("访客不存在")
        val to = store.accounts.firstOrNull { it.id == call.require("employeeId").toLongOrNull() } ?: throw ApiError("员工不存在")
        val name = visitor.optString("entname")
        val error = when {
            name.isEmpty() -> "请先完善客户信息"
            store.customers.any { it.optLong("ownerId") == to.id && it.optString("companyName") == name } -> "客户已存在"
            else -> null
        }
        if (error != null) {
            return JSONObject().put("successList", JSONArray())
                .put("errorList", JSONArray().put(JSONObject().put("companyName", name).put("name", name(visitor)).put("error", error)))
        }
        val cid = store.newId()
        val phone = visitor.optString("phone").ifEmpty { visitor.optJSONObject("guest")?.optString("phone").orEmpty() }
        store.customers += JSONObject().put("cid", cid).put("uniqueKey", "c$cid").put("ownerId", to.id).put("companyName", name)
            .put("source", "微信访客").put("state", "1").put("lastContactTime", System.currentTimeMillis() / 1000)
            .put("contacts", JSONArray().put(JSONObject().put("id", store.newId()).put("name", visitor.optString("contact").ifEmpty { name(visitor) }).put("tel", phone)))
            .put("products", JSONArray())
        return JSONObject().put("successList", JSONArray().put(JSONObject().put("_id", visitor.optString("_id")).put("uniqueKey", "c$cid").put("customerId", cid)))
            .put("errorList", JSONArray())
    }

    /** A visitor's visits as the card-visit history reads them (VisitorTrack). */
    private fun visit(visitor: JSONObject): JSONObject {
        val time = iso(lastVisit(visitor))
        return JSONObject().put("_id", visitor.optString("_id")).put("guest", guest(visitor))
            .put("lastAction", action(visitor)).put("unique", guestId(visitor)).put("isTrack", visitor.optString("entname").isNotEmpty())
            .put("unread", visitor.optInt("unread")).put("addTime", time).put("lastVisitTime", time)
            .put("type", if (visitor.optString("source") == "article") "viewArticle" else "viewCard")
            .put("employeeId", visitor.optLong("employeeId")).put("count", interactions(visitor))
    }

    /** The card overview: where the visitors of the staff asked for came from and what they did, seen between the dates (yyyy-MM-dd). */
    private fun overview(call: Call): Any {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val start = call["startDate"].orEmpty()
        val end = call["endDate"].orEmpty()
        val visitors = owned(call).filter { visitor ->
            val seen = lastVisit(visitor).takeIf { it > 0 }?.let { day.format(Date(it)) }.orEmpty()
            (start.isEmpty() || seen >= start) && (end.isEmpty() || seen.isNotEmpty() && seen <= end)
        }
        val chats = visitors.flatMap(::chats)
        return JSONObject().put("visitor", visitors.size).put("visit", visitors.sumOf { interactions(it) })
            .put("fromCard", visitors.count { it.optString("source") == "card" })
            .put("fromArticle", visitors.count { it.optString("source") == "article" })
            .put("viewCard", visitors.count { it.optString("source") == "card" }).put("viewArticle", visitors.sumOf(::readers))
            .put("chat", chats.count { it.optString("convType") == "guest" }).put("interactions", visitors.sumOf { interactions(it) })
            .put("getPhone", visitors.count(::hasPhone)).put("transCustomer", visitors.count { it.optString("entname").isNotEmpty() })
            .put("followed", visitors.count { it.optString("entname").isNotEmpty() }).put("unread", visitors.sumOf { it.optInt("unread") })
    }
}

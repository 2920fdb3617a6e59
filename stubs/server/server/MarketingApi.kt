/*
 * The stand-in server's WeChat marketing and number-pool endpoints (the zxm host): card fission
 * makes an article of a page on this machine, the moments radar publishes text and stored pictures
 * as a page in object storage; the pushed articles (seeded, and those card fission made) are
 * listed and deleted, their readers listed and sent a message, which joins the visitor's chats;
 * a visitor's customer information is saved. Number pools are searches of the seeded enterprises
 * (by keyword and search type, or by recommended words) saved with what they found; they are
 * renamed, noted and deleted.
 */
package server

import org.json.JSONArray
import org.json.JSONObject
import server.CrmServer.ApiError
import server.CrmServer.Call
import server.CustomerApi.Companion.page
import java.net.HttpURLConnection
import java.net.URI

internal class MarketingApi(server: CrmServer) {
    private val store = server.store

    init {
        val zxm = CrmServer.ZXM_PORT
        server.route(zxm, "/mp/article/create", ::createArticle)
        server.route(zxm, "/mp/moments/create", ::createMoment)
        server.route(zxm, "/mp/article/list") { call ->
            page(myArticles(call).sortedByDescending { it.optLong("pushTime") }.map { JSONObject(it.toString()).apply { remove("readers") } }, call)
        }
        server.route(zxm, "/mp/article/del") { call ->
            val ids = call.require("ids").split(",").map { it.trim() }
            val chosen = ids.map { id -> myArticles(call).firstOrNull { it.optString("_id") == id } ?: throw ApiError("文章不存在") }
            store.articles.removeAll(chosen)
            null
        }
        // an article's readers, 100 a page: "isRead" is the app's selection, which starts off
        server.route(zxm, "/mp/article/guests") { call ->
            val article = myArticles(call).firstOrNull { it.optString("_id") == call.require("id") } ?: throw ApiError("文章不存在")
            val page = maxOf(call["page"]?.toIntOrNull() ?: 1, 1)
            JSONArray(strings(article.optJSONArray("readers")).mapNotNull { visitor(it, call.account.id) }.drop((page - 1) * 100).take(100)
                .map { JSONObject().put("_id", guestId(it)).put("title", name(it)).put("isRead", false) })
        }
        server.route(zxm, "/mp/push/msg") { call ->
            val content = call.require("content")
            val guests = call.require("targets").split(",").map { it.trim() }
                .onEach { visitor(it, call.account.id) ?: throw ApiError("访客不存在") }
            for (guest in guests) {
                store.chats += JSONObject().put("_id", "c${store.newId()}").put("guest", guest).put("employeeId", call.account.id)
                    .put("convType", "robot").put("msgType", "TEXT").put("msgTimestamp", System.currentTimeMillis()).put("body", content)
            }
            null
        }
        // a visitor's chats with the employee asked for (else the caller), oldest first; the visitor by its id or its guest's
        server.route(zxm, "/mp/msgs") { call ->
            val id = call.require("guest")
            val employee = call["employeeId"]?.toLongOrNull() ?: call.account.id
            val guest = store.visitors.firstOrNull { it.optString("_id") == id || guestId(it) == id }?.let(::guestId) ?: throw ApiError("访客不存在")
            JSONArray(store.chats.filter { it.optString("guest") == guest && it.optLong("employeeId") == employee }
                .sortedBy { it.optLong("msgTimestamp") })
        }
        server.route(zxm, "/mp/customer/update") { call ->
            val data = json(call.require("data"))
            val visitor = store.visitors.firstOrNull { it.optString("_id") == data.optString("_id") && it.optLong("employeeId") == call.account.id }
                ?: throw ApiError("访客不存在")
            if (data.optString("entname").trim().isEmpty()) throw ApiError("请填写企业名称")
            for (key in listOf("entname", "contact", "phone")) visitor.put(key, data.optString(key).trim())
            null
        }
        server.route(zxm, "/simple") { call ->
            val filter = json(call["filter"] ?: "{}")
            val keyword = (call["keyword"] ?: filter.optString("keyword")).trim()
            page(found(filter, keyword).map { result(it, if (filter.optBoolean("isNameSearch")) keyword else "") }, call)
        }
        // the words of the enterprises' industries and business scopes that go with the typed one
        server.route(zxm, "/mlt") { call ->
            val query = call["query"].orEmpty().trim()
            val words = if (query.isEmpty()) emptyList() else store.enterprises.filter { words(it).any { w -> w.contains(query) } || it.optString("entname").contains(query) }
                .flatMap(::words).distinct()
            JSONObject().put("data", JSONArray(words.map { JSONObject().put("_id", it).put("title", it) }))
        }
        server.route(zxm, "/pool/save", ::savePool)
        server.route(zxm, "/pool/del") { call ->
            store.pools.remove(myPool(call, call.require("id")))
            null
        }
    }

    private fun myArticles(call: Call): List<JSONObject> = store.articles.filter { it.optLong("employeeId") == call.account.id }

    /** The employee's visitor who is this WeChat guest. */
    private fun visitor(guest: String, employee: Long): JSONObject? =
        store.visitors.firstOrNull { guestId(it) == guest && it.optLong("employeeId") == employee }

    private fun guestId(visitor: JSONObject): String = visitor.optJSONObject("guest")?.optString("_id").orEmpty()

    /** The name the app shows for a visitor: its guest's "token" (WechatVisitorDetail reads it so). */
    private fun name(visitor: JSONObject): String = visitor.optJSONObject("guest")?.optString("token").orEmpty()

    /** Card fission: the article is the page at the address in the text, titled as the page is; only pages on this machine are read. */
    private fun createArticle(call: Call): Any {
        val address = Regex("https?://\\S+").find(call.require("url"))?.value ?: throw ApiError("文章地址错误")
        val uri = try {
            URI(address)
        } catch (e: java.net.URISyntaxException) {
            throw ApiError("文章地址错误")
        }
        if (uri.host != "127.0.0.1" && uri.host != "localhost") throw ApiError("无法读取该地址的文章")
        val page = read(uri) ?: throw ApiError("文章读取失败")
        val options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
        val title = Regex("<title[^>]*>(.*?)</title>", options).find(page)?.groupValues?.get(1)?.trim().orEmpty()
        if (title.isEmpty()) throw ApiError("文章没有标题")
        val thumb = Regex("<img[^>]+src=[\"']([^\"']+)", options).find(page)?.groupValues?.get(1).orEmpty()
        store.articles += JSONObject().put("_id", "a${store.newId()}").put("employeeId", call.account.id).put("url", address)
            .put("title", thumb).put("content", title).put("type", 0).put("pushTime", System.currentTimeMillis()).put("readers", JSONArray())
        return JSONObject().put("url", address).put("thumb", thumb)
    }

    /**
     * A page of this server's object storage is read from the store (the storage's GET waits for
     * the store, which an endpoint holds); other ports of this machine over HTTP.
     */
    private fun read(uri: URI): String? = if (uri.port == ObjectStorage.PORT) {
        store.objects[uri.path]?.toString(Charsets.UTF_8)
    } else try {
        (uri.toURL().openConnection() as HttpURLConnection).run {
            connectTimeout = 3000
            readTimeout = 3000
            if (responseCode == 200) inputStream.use { String(it.readBytes(), Charsets.UTF_8) } else null
        }
    } catch (e: java.io.IOException) {
        null
    }

    /** The moments radar: the text and the pictures (each stored in object storage) become a page there, whose address is shared. */
    private fun createMoment(call: Call): Any {
        val data = json(call.require("data"))
        val photos = strings(data.optJSONArray("photos"))
        if (photos.isEmpty()) throw ApiError("请添加图片")
        if (photos.any { photo -> runCatching { URI(photo) }.getOrNull()?.takeIf { it.port == ObjectStorage.PORT }?.let { store.objects[it.path] } == null }) {
            throw ApiError("图片未上传")
        }
        val id = store.newId()
        val path = "/mp/moments/$id.html"
        val content = data.optString("content").replace("&", "&amp;").replace("<", "&lt;")
        store.objects[path] = ("<html><head><title>$content</title></head><body><p>$content</p>" +
            photos.joinToString("") { "<img src=\"$it\">" } + "</body></html>").toByteArray()
        val url = "http://127.0.0.1:${ObjectStorage.PORT}$path"
        store.moments += JSONObject().put("_id", "m$id").put("employeeId", call.account.id).put("content", data.optString("content"))
            .put("photos", JSONArray(photos)).put("url", url).put("time", System.currentTimeMillis())
        return JSONObject().put("url", url)
    }

    private fun words(enterprise: JSONObject): List<String> =
        (listOf(enterprise.optString("industry")) + enterprise.optString("opscope").split("、", "，", ",")).map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * The enterprises that the recommended words (filter "cid", any of them in the industry or
     * business scope) or else the keyword (in the name for isNameSearch, in the business scope for
     * the other search types) find, in the area and industry, with the phone (contact 2 a mobile,
     * 1 a landline) and state (busst 1 in business, 2 not) that the filter asks for.
     */
    private fun found(filter: JSONObject, keyword: String): List<JSONObject> {
        val words = filter.optString("cid").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val area = filter.optString("province")
        val industry = filter.optString("category_level_one")
        val sub = filter.has("category_level_two")
        return store.enterprises.filter {
            val scope = words(it).joinToString("、")
            val tel = it.optString("tel")
            val mobile = tel.matches(Regex("1\\d{10}"))
            (if (words.isNotEmpty()) words.any { w -> scope.contains(w) }
            else (if (filter.optBoolean("isNameSearch")) it.optString("entname") else scope).contains(keyword)) &&
                (area.isEmpty() || it.optString("provinceId") == area || it.optString("cityId") == area) &&
                (industry.isEmpty() || it.optString(if (sub) "subcategory" else "category") == industry) &&
                when (filter.optInt("contact")) {
                    2 -> mobile
                    1 -> tel.isNotEmpty() && !mobile
                    else -> true
                } && when (filter.optInt("busst")) {
                    1 -> it.optString("regstate") == "存续"
                    2 -> it.optString("regstate") != "存续"
                    else -> true
                }
        }
    }

    /** An enterprise as a search result: the keyword marked in its name, the founding date as the app reads it. */
    private fun result(enterprise: JSONObject, keyword: String): JSONObject {
        val name = enterprise.optString("entname")
        val date = enterprise.optString("estdate").split("-")
        return JSONObject().put("cid", enterprise.optString("cid"))
            .put("entname", if (keyword.isEmpty()) name else name.replace(keyword, "<em>$keyword</em>"))
            .put("industry", enterprise.optString("industry")).put("opscope", enterprise.optString("opscope"))
            .put("province", enterprise.optString("province")).put("city", enterprise.optString("city")).put("district", "")
            .put("estdate", if (date.size == 3) "${date[0]}年${date[1]}月${date[2]}日" else "")
    }

    private fun myPool(call: Call, id: String): JSONObject =
        store.pools.firstOrNull { it.optString("_id") == id && it.optLong("employeeId") == call.account.id } ?: throw ApiError("号码池不存在")

    /**
     * A new pool (no "_id"): the search is run and what it found kept. With an "_id", the pool is
     * renamed and noted (the rest of the record the app sends back is not taken). Names are unique
     * among the employee's pools; a refused save changes nothing.
     */
    private fun savePool(call: Call): Any? {
        val data = json(call.require("data"))
        val name = data.optString("name").trim()
        val comment = data.optString("comment").trim()
        if (name.isEmpty()) throw ApiError("请填写号码池名称")
        val pool = data.optString("_id").takeIf { it.isNotEmpty() }?.let { myPool(call, it) }
        if (store.pools.any { it !== pool && it.optLong("employeeId") == call.account.id && it.optString("name") == name }) {
            throw ApiError("号码池名称已存在")
        }
        val now = System.currentTimeMillis()
        if (pool != null) {
            pool.put("name", name).put("comment", comment).put("status", comment).put("used", now)
            return null
        }
        val type = data.optString("type")
        if (type != "1" && type != "2") throw ApiError("号码池类型错误")
        val query = data.optJSONObject("query") ?: JSONObject()
        val cids = found(query, data.optString("queryWord").ifEmpty { query.optString("keyword") }.trim()).map { it.getString("cid") }
        // kept as the pool list shows a pool: owner (city), created (total), source (operator), changed (used), note (status), count (createTime)
        store.pools += JSONObject().put("_id", "p${store.newId()}").put("employeeId", call.account.id).put("name", name)
            .put("comment", comment).put("type", type).put("queryWord", data.optString("queryWord")).put("query", query)
            .put("queryName", data.optJSONArray("queryName") ?: JSONArray()).put("cids", JSONArray(cids))
            .put("city", call.account.profile.optString("name")).put("total", now).put("operator", if (type == "1") "关键词搜索" else "猫眼推荐")
            .put("used", now).put("status", comment).put("createTime", cids.size)
        return null
    }

    private fun json(text: String): JSONObject = try {
        JSONObject(text)
    } catch (e: org.json.JSONException) {
        throw ApiError("数据格式错误")
    }

    private fun strings(array: JSONArray?): List<String> = if (array == null) emptyList() else (0 until array.length()).map { array.getString(it) }
}

/*
 * The stand-in server's state, in memory: the company and its staff (seeded from seed.json, as the
 * app cannot create them), the tokens it has handed out and the verification codes it has "texted".
 */
package server

import org.json.JSONArray
import org.json.JSONObject
import java.security.SecureRandom
import java.util.UUID

class Store(seed: JSONObject) {
    private val random = SecureRandom()
    val company: JSONObject = seed.getJSONObject("company")
    val accounts: List<Account> = seed.getJSONArray("staff").let { staff ->
        (0 until staff.length()).map { Account(staff.getJSONObject(it)) }
    }
    private val tokens = HashMap<String, Account>()
    /** What was put into object storage, by its path (/key). */
    val objects = HashMap<String, ByteArray>()
    /** The calls and follow-ups the app submitted, each with who submitted it and where to. */
    val callRecords = ArrayList<JSONObject>()
    private val smsCodes = HashMap<String, String>()
    /** The company's speech templates and customer intent types (seeded: the app cannot create them). */
    val speechTemplates: List<JSONObject> = objects(seed.optJSONArray("speechTemplates"))
    val intentTypes: List<JSONObject> = objects(seed.optJSONArray("intentTypes"))
    /** Where each phone brand keeps its call recordings ("recordPath", under external storage; seeded). */
    val phoneBrands: List<JSONObject> = objects(seed.optJSONArray("phoneBrands"))
    /** The phones on the company's white list. */
    val whitePhones = ArrayList<String>()
    /**
     * The company's customers, each with its owner, contacts and linked products: seeded, and what the app adds.
     * Those of the public pool have no owner and "pool" public, or recycle once in its recycle bin.
     */
    val customers: MutableList<JSONObject> =
        (objects(seed.optJSONArray("customers")) + objects(seed.optJSONArray("publicPool"))).toMutableList()
    /** The enterprise data of the big-data host (seeded: the app only searches and imports it). */
    val enterprises: List<JSONObject> = objects(seed.optJSONArray("enterprises"))
    /** The company's calling robots, each with its owner and state (seeded: the app cannot create them). */
    val robots: List<JSONObject> = objects(seed.optJSONArray("robots"))
    /** The numbers cut in to robots (AI tasks): robot, number, speech template, time added (ISO). */
    val aiTasks = ArrayList<JSONObject>()
    /** The inter-cut numbers the robots have called (seeded: only a robot calls). */
    val aiHistory: List<JSONObject> = objects(seed.optJSONArray("aiHistory"))
    /** Messages of intention customers found by the robots; "status" is the called customer's id. */
    val intentions: List<JSONObject> = objects(seed.optJSONArray("intentions"))
    /** The robots' call tasks, each with the numbers it has still to call ("queue"; seeded: the app cannot create them). */
    val tasks: List<JSONObject> = objects(seed.optJSONArray("tasks"))
    /**
     * The numbers the tasks' robots called, with the transcript; seeded "daysAgo" days before now, each
     * with its full and its customer-side recording in object storage. Pushing and claiming change them.
     */
    val taskCustomers: List<JSONObject> = objects(seed.optJSONArray("taskCustomers")).onEach { called ->
        val time = ISO.format(java.util.Date(System.currentTimeMillis() - (called.optDouble("daysAgo") * 86400000).toLong()))
        called.put("addTime", time).put("startTime", time)
        for ((key, side) in listOf("url" to "", "ssurl" to "-user")) {
            val path = "/voice/${called.getString("_id")}$side.wav"
            objects[path] = wav(called.optInt("duration"))
            called.put(key, "http://127.0.0.1:${ObjectStorage.PORT}$path")
        }
    }
    /** What became of the pushed and claimed called numbers: one entry a receiver, followed up or not. */
    val tracks = ArrayList<JSONObject>()
    /** The company's notices, each with the departments it is for (none: everyone; seeded: the app only reads them). */
    val notices: List<JSONObject> = objects(seed.optJSONArray("notices"))
    /**
     * WeChat marketing, seeded as only WeChat users visit cards and read articles: each employee's
     * visitors (their "guest" is the WeChat user, whose "token" the app shows as the name) with the
     * customer information saved for them, the pushed articles with their readers (guest ids), and
     * the chats of guests and employees ("robot" is the employee's side). Card fission adds
     * articles, pushed messages join the chats; moments are what the radar published.
     */
    val visitors: List<JSONObject> = objects(seed.optJSONArray("visitors"))
    val articles: MutableList<JSONObject> = objects(seed.optJSONArray("articles")).toMutableList()
    val chats: MutableList<JSONObject> = objects(seed.optJSONArray("chats")).toMutableList()
    val moments = ArrayList<JSONObject>()
    /** The number pools the app saved, as the pool list shows them, with the enterprises ("cids") their search found. */
    val pools = ArrayList<JSONObject>()
    /** The company's daily and weekly call targets, which the statistics screen shows (seeded: the app only reads them). */
    val callTarget: JSONObject = seed.optJSONObject("callTarget") ?: JSONObject()
    /** The builds of the app published on the update host (Pgyer), the newest checked against the app's (seeded: the app cannot publish itself). */
    val appReleases: MutableList<JSONObject> = objects(seed.optJSONArray("appReleases")).toMutableList()
    /**
     * The QR codes of the employees' cards, by employee: a picture in object storage (seeded: the
     * company's site makes them; the app only shows, saves and shares them).
     */
    val cardCodes: Map<Long, String> = objects(seed.optJSONArray("cardCodes")).associate { code ->
        val path = "/qrcode/${code.getLong("employeeId")}.png"
        objects[path] = png(code.optString("text"))
        code.getLong("employeeId") to "http://127.0.0.1:${ObjectStorage.PORT}$path"
    }
    /** Each employee's customer groups: id, name and the customers' unique keys. */
    val groups = ArrayList<JSONObject>()
    /** The company's products and the customer fields it shows (seeded: the app cannot create them). */
    val products: List<JSONObject> = objects(seed.optJSONArray("products"))
    val fields: List<JSONObject> = objects(seed.optJSONArray("fields"))
    val reminders = ArrayList<JSONObject>()
    /** Each employee's pending-call list: customers' unique keys in calling order (seeded: the group screens fill it). */
    val pending = HashMap<Long, MutableList<String>>().apply {
        val seeded = seed.optJSONObject("pending") ?: JSONObject()
        for (id in seeded.keys()) {
            val keys = seeded.getJSONArray(id)
            put(id.toLong(), (0 until keys.length()).map { keys.getString(it) }.toMutableList())
        }
    }
    private var lastId = 10000L

    fun newId(): Long = ++lastId

    fun customer(cid: Long): JSONObject? = customers.firstOrNull { it.optLong("cid") == cid }

    fun customerByKey(uniqueKey: String): JSONObject? = customers.firstOrNull { it.optString("uniqueKey") == uniqueKey }

    fun pendingOf(account: Account): MutableList<String> = pending.getOrPut(account.id) { ArrayList() }

    /** A member of the company's staff who can log in to the app. */
    class Account(seed: JSONObject) {
        val id: Long = seed.getLong("id")
        val phone: String = seed.getString("phone")
        var password: String = seed.getString("password")
        val profile = JSONObject(seed.toString()).apply { remove("password") }
    }

    /** The profile as the app's User reads it. */
    fun profile(account: Account): JSONObject = JSONObject(account.profile.toString())
        .put("companyId", company.getLong("id")).put("companyName", company.getString("name"))

    fun accountByPhone(phone: String): Account? = accounts.firstOrNull { it.phone == phone }

    fun accountForToken(token: String?): Account? = token?.let { tokens[it] }

    fun issueToken(account: Account): String =
        UUID.randomUUID().toString().replace("-", "").also { tokens[it] = account }

    /** Ends every session of the account, as after a password reset. */
    fun revokeTokens(account: Account) {
        tokens.values.removeAll { it === account }
    }

    fun newSmsCode(phone: String): String = "%06d".format(random.nextInt(1000000)).also { smsCodes[phone] = it }

    /** The last code texted to the phone, until a check uses it up. */
    fun smsCode(phone: String): String? = smsCodes[phone]

    fun useSmsCode(phone: String, code: String): Boolean = (smsCodes[phone] == code).also { if (it) smsCodes.remove(phone) }

    private fun objects(array: JSONArray?): List<JSONObject> =
        if (array == null) emptyList() else (0 until array.length()).map { array.getJSONObject(it) }

    /** A square picture whose black and white modules follow the bits of the text, in place of a real QR code. */
    private fun png(text: String): ByteArray {
        val bits = text.toByteArray().flatMap { byte -> (0 until 8).map { (byte.toInt() shr it) and 1 == 1 } }
        val image = java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 200) for (y in 0 until 200) {
            image.setRGB(x, y, if (bits.getOrElse((y / 20 * 10 + x / 20) % bits.size.coerceAtLeast(1)) { false }) 0 else 0xffffff)
        }
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** A silent recording of this many seconds (at most 2) as a WAV file: 8 kHz, 8 bits, mono. */
    private fun wav(seconds: Int): ByteArray {
        val samples = 8000 * seconds.coerceIn(1, 2)
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(samples)
        return header.array() + ByteArray(samples) { 0x80.toByte() }
    }

    companion object {
        val ISO = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }

        /** The state of seed.json. */
        fun seeded(): Store = Store(JSONObject(Store::class.java.getResource("seed.json")!!.readText()))
    }
}

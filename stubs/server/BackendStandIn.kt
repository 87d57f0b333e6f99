// Stand-in for the app's unavailable backend: an in-memory HTTP server on loopback, with accounts and SMS codes.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

/**
 * The backend HTTP contract of the app (all paths under /api/), with in-memory state. It is its own
 * SMS gateway: codes are printed to stdout and readable through [lastSmsCode]. Orders become paid only
 * through [markPaid], never through HTTP.
 */
class BackendStandIn {
    internal val gson = GsonBuilder().disableHtmlEscaping().create()
    internal val users = LinkedHashMap<String, Obj>()
    internal val tokens = HashMap<String, String>()
    internal val orders = LinkedHashMap<String, Obj>()
    internal val receipts = mutableListOf<Obj>()
    internal val services = mutableListOf<Obj>()
    internal val files = HashMap<String, Pair<String, ByteArray>>()
    private val smsCodes = HashMap<String, String>()
    private var wechatOwner: String? = null
    private var seq = 1000
    private val routes = mutableListOf<Triple<String, Regex, (Req) -> Any?>>()
    private var server: HttpServer? = null

    internal val projects = seed("projects.json").asJsonArray.map { it.asJsonObject }
    internal val plans = seed("plans.json").asJsonArray.map { it.asJsonObject }
    internal val pages = seed("pages.json").asJsonObject
    internal val help = seed("help.json")
    internal val agreements = seed("agreements.json").asJsonObject
    internal val config = seed("config.json")
    internal val paymentMethods = seed("payment-methods.json").asJsonObject

    var port = 0
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    init {
        authRoutes()
        orderRoutes()
        paymentRoutes()
        contentRoutes()
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. Returns the bound port. */
    fun start(port: Int = 0): Int {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { ex -> respond(ex) }
        http.start()
        server = http
        this.port = http.address.port
        return this.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The code the SMS gateway last sent to [phone] and that is not used yet. */
    @Synchronized
    fun lastSmsCode(phone: String): String? = smsCodes[phone]

    /** What the payment provider's notification would do: the order becomes paid. */
    @Synchronized
    fun markPaid(orderId: String) {
        val order = orders[orderId] ?: error("no order $orderId")
        if (order["status"] !in PENDING) return
        order += obj("status" to "paid", "paidAt" to now(), "updatedAt" to now(), "paymentTransactionId" to "T${nextId()}")
        order.putIfAbsent("paymentMethod", "wechat_app")
        grantMembership(order)
        (order["userId"] as String?)?.let { notify(it, "order", "订单支付成功", "订单 ${order["orderNo"]} 已支付，工程师将尽快与您联系。") }
    }

    internal fun route(method: String, path: String, handler: (Req) -> Any?) {
        routes += Triple(method, Regex(path.replace("{}", "([^/]+)")), handler)
    }

    internal fun nextId(): Int = ++seq

    internal fun userOf(r: Req): Obj? =
        r.bearer?.let { token -> tokens[token]?.let(users::get) ?: fail(401, "未登录或登录已过期") }

    internal fun requireUser(r: Req): Obj = userOf(r) ?: fail(401, "未登录或登录已过期")

    internal fun userView(u: Obj): Obj = LinkedHashMap(u).apply {
        this["phoneBound"] = u["phone"] != null
        this["wechatBound"] = wechatOwner == u["id"]
        this["authProvider"] = if (wechatOwner == u["id"] && u["phone"] == null) "wechat" else "phone"
        this["displayName"] = u["nickname"]
    }

    internal fun checkSmsCode(phone: String?, code: String?) {
        if (phone == null || code == null || smsCodes[phone] != code) fail(400, "验证码错误或已过期")
        smsCodes.remove(phone)
    }

    internal fun checkPhone(phone: String?, message: String = "手机号格式不正确"): String =
        phone?.takeIf { PHONE.matches(it) } ?: fail(400, message)

    /** Signs in (creating the account on first use) and returns the SmsLoginResponseDto shape. */
    internal fun login(phone: String?, wechat: Boolean, device: JsonElement?, ip: String): Obj {
        var user = if (wechat) wechatOwner?.let(users::get) else users.values.firstOrNull { it["phone"] == phone }
        val isNew = user == null
        if (user == null) {
            val id = "u${nextId()}"
            user = obj(
                "id" to id, "legacyUserId" to seq.toLong(), "phone" to phone,
                "nickname" to (phone?.let { "用户" + it.takeLast(4) } ?: "微信用户"),
                "status" to "active", "loginCount" to 0, "createdAt" to now(),
                "channelSource" to device.str("channelSource"), "orderStatus" to 0,
                "canContactCustomerService" to true,
            )
            users[id] = user
            if (wechat) wechatOwner = id
            notify(id, "system", "欢迎使用数据恢复", "注册成功，如需帮助请联系在线客服。")
        }
        user["loginCount"] = user["loginCount"] as Int + 1
        user["lastLoginAt"] = now()
        (device as? JsonObject)?.deepCopy()?.let {
            it.addProperty("id", "d${nextId()}")
            it.addProperty("ipAddress", ip)
            it.addProperty("createdAt", now())
            user["latestDevice"] = it
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user["id"] as String
        return obj("token" to token, "userId" to user["id"], "user" to userView(user), "isNewUser" to isNew)
    }

    internal fun notify(userId: String, type: String, title: String, content: String) {
        val sentAt = now()
        val message = obj("id" to "m${nextId()}", "type" to type, "title" to title, "content" to content, "sentAt" to sentAt)
        receipts += obj("receiptId" to "r${nextId()}", "userId" to userId, "status" to "unread", "sentAt" to sentAt, "message" to message)
    }

    internal fun rank(level: Any?): Int = when (level) { "premium" -> 2; "standard" -> 1; else -> 0 }

    /** The level of [user]'s membership while it is active, else null. */
    internal fun activeLevel(user: Obj?): String? {
        @Suppress("UNCHECKED_CAST") val m = user?.get("membership") as Obj? ?: return null
        return (m["level"] as String?).takeIf { m["status"] == "active" && (m["endDate"] as String) > now() }
    }

    /** A paid membership order of a known user starts (or extends to) its plan's membership. */
    internal fun grantMembership(order: Obj) {
        if (order["orderKind"] != "membership" || order["status"] != "paid") return
        val user = (order["userId"] as String?)?.let(users::get) ?: return
        val plan = plans.first { it.str("planType") == order["planType"] }
        if (rank(activeLevel(user)) > rank(order["planType"])) return
        user["membership"] = obj(
            "id" to "ms${nextId()}", "level" to order["planType"], "status" to "active",
            "startDate" to now(), "endDate" to now(plan.get("durationDays").asLong),
        )
    }

    private fun seed(name: String): JsonElement {
        val stream = BackendStandIn::class.java.getResourceAsStream("/stubs/server/seed/$name") ?: error("seed $name missing")
        return stream.reader(Charsets.UTF_8).use(JsonParser::parseReader)
    }

    private fun authRoutes() {
        route("POST", "auth/sms/send") { r ->
            val phone = checkPhone(r.str("phone"))
            val code = (100000 + (Math.random() * 900000).toInt()).toString()
            smsCodes[phone] = code
            println("[SMS gateway] to $phone: 您的验证码是 $code")
            obj("sent" to true, "expiresIn" to 300)
        }
        route("POST", "auth/sms/login") { r ->
            val phone = checkPhone(r.str("phone"))
            checkSmsCode(phone, r.str("code"))
            login(phone, wechat = false, device = r.json.get("deviceInfo"), ip = r.remoteIp)
        }
        route("POST", "auth/wechat") { r ->
            r.str("code") ?: fail(400, "缺少微信授权码")
            login(null, wechat = true, device = r.json.get("deviceInfo"), ip = r.remoteIp)
        }
        route("GET", "auth/me") { r -> userView(requireUser(r)) }
        route("POST", "auth/bind-wechat") { r ->
            val user = requireUser(r)
            r.str("code") ?: fail(400, "缺少微信授权码")
            if (wechatOwner != null && wechatOwner != user["id"]) fail(409, "该微信已绑定其他账号")
            wechatOwner = user["id"] as String
            userView(user)
        }
        route("PUT", "auth/profile") { r ->
            val user = requireUser(r)
            val nickname = r.str("nickname")?.takeIf { it.length <= 30 } ?: fail(400, "昵称需为1-30个字符")
            user["nickname"] = nickname
            r.str("avatar")?.let { user["avatar"] = it }
            userView(user)
        }
        route("POST", "auth/change-phone") { r ->
            val user = requireUser(r)
            val newPhone = checkPhone(r.str("newPhone"), "新手机号格式不正确")
            val oldPhone = r.str("oldPhone")
            if (oldPhone != null && user["phone"] != null && oldPhone != user["phone"]) fail(400, "旧手机号不正确")
            if (users.values.any { it["phone"] == newPhone && it !== user }) fail(409, "该手机号已被使用")
            checkSmsCode(newPhone, r.str("code"))
            user["phone"] = newPhone
            userView(user)
        }
        route("POST", "auth/destroy-account") { r ->
            val user = requireUser(r)
            if (r.json.get("disclaimerAccepted")?.asBoolean != true) fail(400, "请先阅读并同意注销声明")
            user["phone"]?.let { checkSmsCode(it as String, r.str("code")) }
            val id = user["id"]
            users.remove(id)
            tokens.values.removeAll { it == id }
            if (wechatOwner == id) wechatOwner = null
            orders.values.removeAll { it["userId"] == id }
            receipts.removeAll { it["userId"] == id }
            services.removeAll { it["userId"] == id }
            obj("destroyed" to true)
        }
    }

    private fun respond(ex: HttpExchange) {
        val path = ex.requestURI.path
        var type = "application/json; charset=utf-8"
        val (status, bytes) = try {
            synchronized(this) {
                if (ex.requestMethod == "GET" && path.startsWith("/uploads/")) {
                    val file = files[path.removePrefix("/uploads/").substringBefore("/")] ?: fail(404, "文件不存在")
                    type = file.first
                    200 to file.second
                } else {
                    200 to envelope(dispatch(ex, path.removePrefix("/api/").trimEnd('/')), null)
                }
            }
        } catch (e: ApiError) {
            e.status to envelope(null, e)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to envelope(null, ApiError(500, "服务器内部错误"))
        }
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange, path: String): Any? {
        if (!ex.requestURI.path.startsWith("/api/")) fail(404, "接口不存在")
        for ((method, pattern, handler) in routes) {
            val match = pattern.matchEntire(path) ?: continue
            if (method == ex.requestMethod) return handler(Req(ex, match.groupValues.drop(1)))
        }
        fail(404, "接口不存在")
    }

    private fun envelope(data: Any?, error: ApiError?): ByteArray {
        val body = if (error == null) obj("success" to true, "data" to data, "message" to "ok")
        else obj("success" to false, "message" to error.message, "error" to error.message)
        return gson.toJson(body).toByteArray(Charsets.UTF_8)
    }

    internal companion object {
        val PENDING = setOf("pending", "unpaid", "created", "wait_pay", "waiting_payment", "pending_payment")
        val PAID = setOf("paid", "processing", "completed")
        private val PHONE = Regex("1\\d{10}")
    }
}

/** Starts the stand-in on loopback: port from the first argument or -Dstandin.port, default 8080. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("standin.port")?.toIntOrNull() ?: 8080
    val server = BackendStandIn()
    server.start(port)
    println("Backend stand-in listening; run the app with -Ddatarecovery.api.baseUrl=${server.baseUrl}")
}

// Stand-in for the app's unavailable backend: orders (users and guests with access tokens) and payments.
package stubs.server

import com.google.gson.JsonObject
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.Locale
import java.util.UUID

/** One page of [items] as {items, total, page, pageSize, totalPages}. */
internal fun page(items: List<Any?>, r: Req): Obj {
    val size = r.int("pageSize", 20).coerceAtMost(100)
    val page = r.int("page", 1)
    return obj(
        "items" to items.drop((page - 1) * size).take(size), "total" to items.size,
        "page" to page, "pageSize" to size, "totalPages" to (items.size + size - 1) / size,
    )
}

internal fun BackendStandIn.orderView(o: Obj): Obj = LinkedHashMap(o).apply {
    val list = services.filter { it["orderId"] == o["id"] }
    this["services"] = list
    this["effectiveStatus"] = o["status"]
    this["effectiveRefundStatus"] = o["refundStatus"]
    this["isAfterSale"] = list.any { it["type"] == "complaint" || it["type"] == "refund" }
}

/** The order, if the caller may see it: its signed-in owner, or the guest holding its access token. */
internal fun BackendStandIn.access(r: Req, id: String, guestId: String? = r.str("guestId"), token: String? = r.str("orderAccessToken")): Obj {
    val user = userOf(r)
    val order = orders[id] ?: fail(404, "订单不存在")
    if (user != null && order["userId"] == user["id"]) return order
    if (guestId != null && token != null && order["guestId"] == guestId && order["orderAccessToken"] == token) return order
    if (user != null) fail(404, "订单不存在")
    if (guestId == null || token == null) fail(400, "缺少游客身份参数")
    fail(403, "订单访问令牌无效")
}

/** Moves a guest's unclaimed orders (optionally only those with the given tokens) to [user]. */
internal fun BackendStandIn.claim(user: Obj, guestId: String, accessTokens: List<String>? = null): List<Obj> =
    orders.values.filter {
        it["guestId"] == guestId && it["userId"] == null && (accessTokens == null || it["orderAccessToken"] in accessTokens)
    }.onEach {
        it["userId"] = user["id"]
        grantMembership(it)
    }

private fun BackendStandIn.createOrder(r: Req, user: Obj?, guestId: String?): Map<String, Any?> {
    val order = obj(
        "id" to "o${nextId()}", "orderNo" to "DR%08d".format(nextId()), "userId" to user?.get("id"),
        "guestId" to guestId, "orderAccessToken" to guestId?.let { UUID.randomUUID().toString() },
        "status" to "pending", "createdAt" to now(), "updatedAt" to now(), "channelSource" to r.str("channelSource"),
    )
    val planType = r.str("planType")
    if (planType != null) {
        val plan = plans.firstOrNull { it.str("planType") == planType } ?: fail(400, "会员套餐不存在")
        if (rank(activeLevel(user)) >= rank(planType)) fail(409, "您已拥有该会员权益，无需重复下单")
        return order + obj(
            "orderKind" to "membership", "planType" to planType, "title" to plan.str("label"),
            "type" to plan.str("label"), "price" to plan.get("price").asDouble,
        )
    }
    val project = projects.firstOrNull { it.str("id") == (r.str("projectId") ?: fail(400, "请选择恢复项目")) }
        ?: fail(404, "恢复项目不存在")
    val plan = project.getAsJsonArray("plans").map { it as JsonObject }.firstOrNull { it.str("id") == r.str("planId") }
        ?: fail(400, "请选择恢复方案")
    return order + obj(
        "orderKind" to "recovery", "title" to project.str("name"), "type" to plan.str("name"), "price" to plan.get("price").asDouble,
        "recoveryProjectId" to project.str("id"), "recoveryPlanId" to plan.str("id"),
        "recoveryProjectKind" to project.str("kind"), "recoveryProjectName" to project.str("name"),
        "recoveryProjectIcon" to project.str("icon"), "recoveryPlanName" to plan.str("name"),
        "recoveryPlanPrice" to plan.get("price").asDouble, "lossTime" to r.str("lossTime"),
        "deviceModel" to r.str("deviceModel"), "usedAlready" to r.str("usedAlready"),
        "contactPhone" to (r.str("contactPhone") ?: user?.get("phone")),
    )
}

internal fun BackendStandIn.orderRoutes() {
    route("GET", "orders") { r ->
        val user = userOf(r)
        val guestId = r.q("guestId")
        if (user == null && guestId == null) fail(400, "缺少游客身份参数")
        val statuses = r.q("status")?.split(",")
        page(orders.values.filter {
            (if (user != null) it["userId"] == user["id"] else it["guestId"] == guestId && it["userId"] == null) &&
                (statuses == null || it["status"] in statuses) && (r.q("kind") == null || it["orderKind"] == r.q("kind"))
        }.reversed().map(::orderView), r)
    }
    route("POST", "orders") { r ->
        val user = userOf(r)
        val guestId = if (user == null) r.str("guestId") ?: fail(400, "缺少游客身份参数") else null
        val order = createOrder(r, user, guestId).toMutableMap()
        orders[order["id"] as String] = order
        orderView(order)
    }
    route("GET", "orders/{}") { r -> orderView(access(r, r.params[0], r.q("guestId"), r.q("orderAccessToken"))) }
    route("PATCH", "orders/{}/status") { r ->
        val order = access(r, r.params[0])
        if (r.str("status") != "cancelled") fail(400, "仅支持取消订单")
        if (order["status"] !in BackendStandIn.PENDING) fail(409, "订单状态已变化，请刷新后重试")
        order += obj("status" to "cancelled", "updatedAt" to now())
        orderView(order)
    }
    route("DELETE", "orders/{}") { r ->
        val order = access(r, r.params[0])
        if (order["status"] != "cancelled") fail(409, "仅已取消订单可以删除")
        orders.remove(order["id"] as String)
        null
    }
    route("POST", "orders/claim-guest") { r ->
        val user = requireUser(r)
        val tokens = r.json.get("orderAccessTokens")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
        val claimed = claim(user, r.str("guestId") ?: fail(400, "缺少游客身份参数"), tokens)
        obj("claimedCount" to claimed.size, "orderIds" to claimed.map { it["id"] }, "items" to claimed.map(::orderView))
    }
    route("POST", "orders/{}/contact-phone") { r ->
        val order = access(r, r.params[0])
        val phone = checkPhone(r.str("phone"))
        checkSmsCode(phone, r.str("code"))
        order += obj("contactPhone" to phone, "updatedAt" to now())
        if (userOf(r) != null || r.json.get("autoLogin")?.asBoolean != true) return@route orderView(order)
        val auth = login(phone, wechat = false, device = r.json.get("deviceInfo"), ip = r.remoteIp)
        claim(users.getValue(auth["userId"] as String), order["guestId"] as String)
        obj("order" to orderView(order), "auth" to auth)
    }
}

private fun BackendStandIn.methods(kind: String?): List<String> =
    (paymentMethods.getAsJsonArray(kind ?: "default") ?: paymentMethods.getAsJsonArray("default")).map { it.asString }

/** The order, if it can still be paid through [channel], which its kind must allow. */
private fun BackendStandIn.payable(r: Req, channel: String): Obj {
    val order = access(r, r.params[0])
    if (order["status"] !in BackendStandIn.PENDING) fail(409, "订单状态已变化，请刷新后重试")
    val allowed = methods(order["orderKind"] as String?).flatMap {
        when (it) { "wechat" -> listOf("wechat_app", "wechat_native"); "alipay" -> listOf("alipay_app", "alipay_qrcode"); else -> listOf(it) }
    }
    if (channel !in allowed) fail(400, "该支付方式未启用")
    order["paymentMethod"] = channel
    return order
}

private fun payStatus(o: Obj): Obj = obj(
    "paid" to (o["status"] in BackendStandIn.PAID), "id" to o["id"], "orderNo" to o["orderNo"], "status" to o["status"],
    "paidAt" to o["paidAt"], "paymentMethod" to o["paymentMethod"], "paymentTransactionId" to o["paymentTransactionId"],
)

private fun sha256(text: String): ByteArray = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())

internal fun BackendStandIn.paymentRoutes() {
    route("GET", "payment/methods") { r -> methods(r.q("kind")).map { obj("channel" to it, "sandbox" to true) } }
    route("GET", "orders/{}/pay/status") { r -> payStatus(access(r, r.params[0], r.q("guestId"), r.q("orderAccessToken"))) }
    route("POST", "orders/{}/pay/sync") { r ->
        val order = access(r, r.params[0])
        r.str("paymentMethod")?.let { if (order["status"] in BackendStandIn.PENDING) order["paymentMethod"] = it }
        payStatus(order)
    }
    route("POST", "orders/{}/pay/wechat/app") { r ->
        val order = payable(r, "wechat_app")
        val fields = sortedMapOf(
            "appid" to "wx0standin0app", "noncestr" to UUID.randomUUID().toString().take(16), "package" to "Sign=WXPay",
            "partnerid" to "1900000001", "prepayid" to "wx${nextId()}${order["id"]}",
            "timestamp" to (System.currentTimeMillis() / 1000).toString(),
        )
        // The sign is an unkeyed SHA-256 hash of the sorted key=value pairs, written in uppercase
        // hex. WeChat Pay differs: its APP payment sign is MD5 or HMAC-SHA256 over those pairs
        // with the merchant API key appended, so its SDK would not verify this value.
        val sign = sha256(fields.entries.joinToString("&")).joinToString("") { "%02X".format(it) }
        obj(
            "appId" to fields["appid"], "partnerId" to fields["partnerid"], "prepayId" to fields["prepayid"],
            "packageValue" to fields["package"], "nonceStr" to fields["noncestr"], "timestamp" to fields["timestamp"], "sign" to sign,
        )
    }
    route("POST", "orders/{}/pay/alipay/app") { r ->
        val order = payable(r, "alipay_app")
        val biz = gson.toJson(obj(
            "out_trade_no" to order["orderNo"], "subject" to order["title"], "product_code" to "QUICK_MSECURITY_PAY",
            "total_amount" to String.format(Locale.ROOT, "%.2f", order["price"] as Double),
        ))
        val query = sortedMapOf(
            "app_id" to "2021000000000001", "biz_content" to biz, "charset" to "utf-8", "method" to "alipay.trade.app.pay",
            "sign_type" to "RSA2", "timestamp" to now(), "version" to "1.0",
        ).entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, Charsets.UTF_8)}" }
        // Here sign_type says RSA2, but the sign is only Base64 of an unkeyed SHA-256 digest of
        // the query. Alipay differs: it expects an SHA256withRSA signature made with the merchant
        // private key. The timestamp from now() is ISO-8601, not Alipay's yyyy-MM-dd HH:mm:ss
        // form.
        obj("orderString" to "$query&sign=${URLEncoder.encode(Base64.getEncoder().encodeToString(sha256(query)), Charsets.UTF_8)}")
    }
    // The code URL is built locally from the order number. WeChat Pay Native instead returns
    // code_url from its own order API.
    route("POST", "orders/{}/pay/wechat/native") { r ->
        obj("codeUrl" to "weixin://wxpay/bizpayurl?pr=${payable(r, "wechat_native")["orderNo"]}")
    }
    // The QR content uses a custom scheme built here. Alipay precreate instead returns a qr_code
    // link issued by Alipay.
    route("POST", "orders/{}/pay/alipay/precreate") { r ->
        obj("qrCode" to "alipayqr://standin/precreate?out_trade_no=${payable(r, "alipay_qrcode")["orderNo"]}")
    }
}

// Stand-in for the app's unavailable backend: seeded content, messages, after-sale requests, feedback, uploads.
package stubs.server

import com.google.gson.JsonArray

private fun BackendStandIn.serviceView(s: Obj): Obj = LinkedHashMap(s).apply {
    (s["orderId"] as String?)?.let(orders::get)?.let {
        this["order"] = obj(
            "id" to it["id"], "orderNo" to it["orderNo"], "title" to it["title"], "price" to it["price"],
            "status" to it["status"], "refundStatus" to it["refundStatus"],
        )
    }
}

private fun BackendStandIn.newService(user: Obj, type: String, r: Req, content: String, images: Any, orderId: Any?): Obj {
    val row = obj(
        "id" to "s${nextId()}", "userId" to user["id"], "type" to type, "content" to content, "contact" to r.str("contact"),
        "images" to images, "orderId" to orderId, "status" to "pending", "createdAt" to now(), "updatedAt" to now(),
    )
    services += row
    return row
}

internal fun BackendStandIn.contentRoutes() {
    route("GET", "content/home") {
        obj(
            "restoreProjects" to projects.filter { it.str("kind") == "restore" },
            "selfServiceProjects" to projects.filter { it.str("kind") == "self_service" },
        )
    }
    route("GET", "content/projects") { r ->
        val kind = r.q("kind") ?: fail(400, "缺少项目类型")
        projects.filter { it.str("kind") == kind }.take(r.int("limit", 20))
    }
    route("GET", "page-content/{}") { r -> pages.get(r.params[0]) ?: fail(404, "页面内容不存在") }
    route("GET", "help") { help }
    route("GET", "agreement/{}") { r -> agreements.get(r.params[0]) ?: fail(404, "协议不存在") }
    route("GET", "config/system") { config }
    route("GET", "membership/plans") { plans }

    route("GET", "messages") { r ->
        val user = requireUser(r)
        page(receipts.filter { it["userId"] == user["id"] }.reversed(), r)
    }
    route("PATCH", "messages/{}/read") { r ->
        val user = requireUser(r)
        val receipt = receipts.firstOrNull { it["receiptId"] == r.params[0] && it["userId"] == user["id"] }
            ?: fail(404, "消息不存在")
        if (receipt["status"] != "read") receipt += obj("status" to "read", "readAt" to now())
        receipt
    }

    route("POST", "complaints") { r ->
        val user = requireUser(r)
        val type = r.str("type")?.takeIf { it == "complaint" || it == "refund" } ?: fail(400, "售后类型不正确")
        val order = orders[r.str("orderId") ?: fail(400, "请选择订单")]?.takeIf { it["userId"] == user["id"] }
            ?: fail(404, "订单不存在")
        if (order["status"] !in BackendStandIn.PAID) fail(409, "该订单暂不支持售后申请")
        val content = r.str("content") ?: r.str("description") ?: fail(400, "请填写问题描述")
        if (type == "refund") order += obj("refundStatus" to "pending", "refundReason" to content, "refundAppliedAt" to now())
        order["updatedAt"] = now()
        serviceView(newService(user, type, r, content, r.json.get("images")?.takeIf { it.isJsonArray } ?: JsonArray(), order["id"]))
    }
    route("GET", "services") { r ->
        val user = requireUser(r)
        services.filter { it["userId"] == user["id"] }.reversed().take(r.int("pageSize", 50)).map { serviceView(it) }
    }
    route("POST", "feedback") { r ->
        val user = requireUser(r)
        val content = r.str("content") ?: fail(400, "请填写反馈内容")
        // Feedback answers carry images as the text of a JSON array.
        val images = (r.json.get("images")?.takeIf { it.isJsonArray } ?: JsonArray()).toString()
        val row = newService(user, "feedback", r, content, images, null)
        row["issueType"] = r.str("issueType")
        LinkedHashMap(row).apply { this["type"] = r.str("type") ?: "feedback" }
    }
    route("POST", "upload") { r ->
        requireUser(r)
        val (name, type, bytes) = r.parts()["file"] ?: fail(400, "缺少上传文件")
        if (bytes.isEmpty()) fail(400, "上传文件为空")
        val id = "f${nextId()}"
        val fileName = name?.replace(Regex("[^A-Za-z0-9._-]"), "_")?.ifBlank { null } ?: "upload.bin"
        files[id] = (type ?: "application/octet-stream") to bytes
        obj("url" to "http://127.0.0.1:$port/uploads/$id/$fileName", "filename" to fileName)
    }
}

/*
 * Holds one service request as the server returns it, with every field nullable and defaulting to
 * null, and derives display values from those raw fields on each read. imageUrls turns the images
 * field into a list of trimmed, non-empty URLs, whether it arrives as a JSON array, a JSON array
 * string or a comma-separated string.
 */
package cn.lormenia.datarecovery.data.order

import com.google.gson.JsonElement
import org.json.JSONArray

/** 服务端返回的单条服务请求 */
data class ServiceRequestItemDto(
    val id: String? = null,
    val userId: String? = null,
    /** feedback / refund / complaint */
    val type: String? = null,
    val content: String? = null,
    val contact: String? = null,
    val images: JsonElement? = null,
    val orderId: String? = null,
    val status: String? = null,
    val result: String? = null,
    val refundType: String? = null,
    val reply: String? = null,
    val repliedAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val order: ServiceRequestOrderDto? = null,
) {
    /** 稳定 id：优先使用非空 id，否则由 type 与 createdAt 拼接 */
    val stableId: String
        get() = id?.takeIf { it.isNotBlank() } ?: "${type.orEmpty()}-${createdAt.orEmpty()}"

    /** 客户端展示用类型文案 */
    val typeLabel: String
        get() = when (type) {
            "refund" -> "退款申请"
            "complaint" -> "投诉"
            "feedback" -> "意见反馈"
            else -> type.orEmpty()
        }

    /** 客户端展示用状态文案 */
    val statusLabel: String
        get() = when (status) {
            "pending" -> "待处理"
            "processing" -> "处理中"
            "resolved" -> "已解决"
            "rejected" -> "已驳回"
            else -> status.orEmpty()
        }

    val imageUrls: List<String>
        get() {
            val imagesEl = images ?: return emptyList()
            // In the array case, elements that are not primitives, such as objects or JSON null,
            // are dropped; for example [" a ", {}, ""] gives ["a"].
            if (imagesEl.isJsonArray) {
                return imagesEl.asJsonArray
                    .mapNotNull { it.takeIf { element -> element.isJsonPrimitive }?.asString }
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
            }

            // An object or JSON null value leaves raw empty, so the result is an empty list.
            val raw = imagesEl.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
            if (raw.isEmpty()) return emptyList()

            // 字符串形式时可能是 JSON 数组字符串："[\"url1\",\"url2\"]"
            return runCatching {
                val arr = JSONArray(raw)
                (0 until arr.length()).map { idx -> arr.optString(idx) }
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
            }.getOrElse {
                // 兜底：按逗号拆分，去掉引号后只保留看起来像地址的项
                raw.split(",")
                    .map { it.trim().trim('"') }
                    .filter { it.startsWith("http") || it.startsWith("/uploads/") }
            }
        }
}

/*
 * Holds one order record with every field nullable and defaulted to null, and derives display
 * values from it through computed getters. The getters fall back across fields: id to order number
 * to a title-and-creation composite, price to plan price to zero, and an explicit displayStatus
 * over a label mapped from status. hasAfterSaleState combines status, refund state, the
 * isAfterSale flag and attached service types.
 */
package cn.lormenia.datarecovery.data.order

data class OrderItemDto(
    val id: String? = null,
    val userId: String? = null,
    val guestId: String? = null,
    val orderAccessToken: String? = null,
    val orderKind: String? = null,
    val title: String? = null,
    val type: String? = null,
    val price: Double? = null,
    val status: String? = null,
    val orderNo: String? = null,
    val planType: String? = null,
    val paymentMethod: String? = null,
    val paymentTransactionId: String? = null,
    val paidAt: String? = null,
    val completedAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val services: List<ServiceRequestItemDto>? = null,
    val refundStatus: String? = null,
    val refundType: String? = null,
    val refundReason: String? = null,
    val refundAmount: Double? = null,
    val refundMethod: String? = null,
    val refundTransactionId: String? = null,
    val refundAppliedAt: String? = null,
    val refundApprovedAt: String? = null,
    val refundCompletedAt: String? = null,
    val refundRejectReason: String? = null,
    val refundRemark: String? = null,
    val effectiveStatus: String? = null,
    val effectiveRefundStatus: String? = null,
    val displayStatus: String? = null,
    val isAfterSale: Boolean? = null,
    val recoveryProjectId: String? = null,
    val recoveryPlanId: String? = null,
    val recoveryProjectKind: String? = null,
    val recoveryProjectName: String? = null,
    val recoveryProjectIcon: String? = null,
    val recoveryPlanName: String? = null,
    val lossTime: String? = null,
    val deviceModel: String? = null,
    val usedAlready: String? = null,
    val channelSource: String? = null,
    val contactPhone: String? = null,
    val recoveryPlanPrice: Double? = null,
) {
    // Blank id or orderNo is skipped like null; with both missing, title "Disk" and createdAt null
    // give "Disk-", and all three missing give "-".
    val stableId: String
        get() = id?.takeIf { it.isNotBlank() } ?: orderNo?.takeIf { it.isNotBlank() } ?: "${title.orEmpty()}-${createdAt.orEmpty()}"

    val displayTitle: String
        get() = title?.trim().takeUnless { it.isNullOrEmpty() } ?: "数据恢复"

    val displayType: String
        get() = type?.trim().takeUnless { it.isNullOrEmpty() } ?: "-"

    val displayOrderNo: String
        get() = orderNo?.trim().takeUnless { it.isNullOrEmpty() } ?: "-"

    // Only null falls through, so a price of 0.0 is kept over recoveryPlanPrice.
    val displayPrice: Double
        get() = price ?: recoveryPlanPrice ?: 0.0

    val statusKey: String
        get() = status.orEmpty()

    val effectiveStatusKey: String
        get() = effectiveStatus?.takeIf { it.isNotBlank() } ?: statusKey

    val statusLabel: String
        get() {
            val explicit = displayStatus?.trim()
            if (!explicit.isNullOrEmpty()) return explicit
            // The key is trimmed, lowercased and hyphens become underscores, so "Wait-Pay" matches
            // "wait_pay".
            return when (statusKey.trim().lowercase().replace("-", "_")) {
                "waiting_payment", "pending_payment", "unpaid", "created", "pending", "wait_pay" -> "待付款"
                "paid" -> "已付款"
                "processing" -> "处理中"
                "completed" -> "已完成"
                "cancelled" -> "已取消"
                "refunding" -> "退款中"
                "refunded" -> "已退款"
                else -> {
                    // Unknown keys are shown as the raw, untrimmed status; blank shows "-".
                    statusKey.ifBlank { "-" }
                }
            }
        }

    val hasAfterSaleState: Boolean
        get() {
            val key = statusKey
            // Compares the raw status exactly, without the trimming or lowercasing statusLabel
            // applies.
            if (key in setOf("refunding", "refunded", "cancelled")) return true
            if (!effectiveRefundStatus.isNullOrBlank()) return true
            if (isAfterSale == true) return true
            // Null services count as none; any service typed complaint or refund is enough.
            return services.orEmpty().any { it.type == "complaint" || it.type == "refund" }
        }
}

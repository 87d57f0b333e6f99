package cn.lormenia.datarecovery.ui.orders

import androidx.compose.ui.graphics.Color

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.orderDateText
import cn.lormenia.datarecovery.data.order.orderPriceText
import cn.lormenia.datarecovery.ui.theme.StatusCancelled
import cn.lormenia.datarecovery.ui.theme.StatusCompleted
import cn.lormenia.datarecovery.ui.theme.StatusPending
import cn.lormenia.datarecovery.ui.theme.StatusRefunding
import cn.lormenia.datarecovery.ui.theme.TextTertiary
import cn.lormenia.datarecovery.ui.theme.WeChatGreen

fun Double.priceText(): String = orderPriceText()

fun String?.apiDateText(): String = orderDateText()

/**
 * Blank input comes back unchanged, whitespace included. Known membership codes map to fixed
 * labels, and anything else is localized by its trimmed text.
 */
fun String.localizedOrderText(): String {
  val trimmed = trim()
  if (trimmed.isEmpty()) return this

  val normalized = trimmed.lowercase()
  return when (normalized) {
    "premium", "premium_member", "premium membership" -> appLocalized("高级远程服务套餐")
    "standard_member", "standard membership", "standard" -> appLocalized("标准远程服务套餐")
    else -> appLocalized(trimmed)
  }
}

/**
 * True if either status key, once normalized, is a pending key, or the trimmed display label is a
 * pending label. For example, " Wait-Pay " counts.
 */
val OrderItemDto.isPendingPaymentOrder: Boolean
  get() = listOf(statusKey, effectiveStatusKey).any { status ->
    normalizedOrderStatusKey(status) in PendingPaymentStatusKeys
  } || displayStatus?.trim() in PendingPaymentStatusLabels

/**
 * For example, " Pending-Payment" becomes "pending_payment".
 */
private fun normalizedOrderStatusKey(value: String): String = value
  .trim()
  .lowercase()
  .replace("-", "_")

private val PendingPaymentStatusKeys = setOf(
  "pending",
  "unpaid",
  "wait_pay",
  "waiting_payment",
  "pending_payment",
  "created",
)

private val PendingPaymentStatusLabels = setOf(
  "待付款",
  "待支付",
  "未支付",
)

/**
 * Pending payment is checked first, so it overrides the effective-status color. The effective
 * status key is compared without normalization.
 */
fun statusColor(order: OrderItemDto): Color = when {
  order.isPendingPaymentOrder -> StatusPending
  else -> when (order.effectiveStatusKey) {
    "completed" -> StatusCompleted
    "refunded", "refund_failed", "refunding", "approved", "refund_approved", "refund_pending_review", "pending_review" -> StatusRefunding
    "rejected", "cancelled", "refund_rejected" -> StatusCancelled
    "paid", "processing" -> WeChatGreen
    else -> TextTertiary
  }
}

/**
 * From "/uploads/" on, the path is re-rooted on the asset host. For example, "cdn/a/uploads/p.jpg"
 * becomes host + "/uploads/p.jpg". Other URLs are only trimmed.
 */
fun normalizeOrderImageUrl(url: String): String {
  val trimmed = url.trim()
  val marker = "/uploads/"
  val index = trimmed.indexOf(marker)
  if (index < 0) return trimmed
  // Stripping the trailing slash and then "/api" leaves the bare origin.
  val assetBaseUrl = "https://app.example/api/".removeSuffix("/").removeSuffix("/api")
  return assetBaseUrl + trimmed.substring(index)
}

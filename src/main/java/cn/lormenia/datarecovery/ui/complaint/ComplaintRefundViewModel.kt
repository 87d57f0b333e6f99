package cn.lormenia.datarecovery.ui.complaint

import cn.lormenia.datarecovery.data.order.OrderItemDto
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

// Selectable only within three hours of the payment (or update / creation) time.
private fun OrderItemDto.isComplaintRefundSelectable(): Boolean {
    if (statusKey !in setOf("paid", "processing")) return false
    val now = System.currentTimeMillis()
    // Tries paidAt, then updatedAt, then createdAt. If none parses, the order is not selectable.
    val reference = parseApiTimeMillis(paidAt) ?: parseApiTimeMillis(updatedAt) ?: parseApiTimeMillis(createdAt)
    if (reference != null) {
        // The window is 10,800,000 ms. A reference time in the future gives a negative difference,
        // which still passes.
        if (now - reference <= 3L * 60L * 60L * 1000L) {
            return true
        }
    }
    return false
}

/**
 * Unlike the complaint check, this also allows completed orders and ignores time.
 */
private fun OrderItemDto.isPreselectedAfterSaleSelectable(): Boolean {
    return statusKey in setOf("paid", "processing", "completed")
}

private fun parseApiTimeMillis(value: String?): Long? {
    val input = value?.trim().orEmpty()
    if (input.isEmpty()) return null
    // The first pattern that parses wins. Times with no zone are read as UTC.
    val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSX",
        "yyyy-MM-dd'T'HH:mm:ssX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd HH:mm:ss",
    )
    for (pattern in patterns) {
        val parsed = runCatching {
            SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.parse(input)?.time
        }.getOrNull()
        if (parsed != null) return parsed
    }
    return null
}

/*
 * Formats order prices and order date strings for display.
 */
package cn.lormenia.datarecovery.data.order

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun Double.orderPriceText(): String {
    // Whole amounts drop their decimals: 12.0 gives "¥12" and 12.5 gives "¥12.50".
    val isWholeAmount = this % 1.0 == 0.0
    return if (isWholeAmount) {
        String.format(Locale.CHINA, "¥%.0f", this)
    } else {
        String.format(Locale.CHINA, "¥%.2f", this)
    }
}

/**
 * 统一订单日期字符串的展示格式。
 * 输入可能是 ISO 字符串、带时区的时间格式，也可能仅是日期字符串。
 * 这里依次按常见格式（以 UTC 解析）尝试，成功后按本地时区格式化；如果全部失败，就保留原文本。
 */
fun String?.orderDateText(): String {
    val raw = this?.trim().orEmpty()
    // Null or blank input is shown as "-".
    if (raw.isEmpty()) return "-"

    // The most specific patterns come first because parse reads only a prefix, so "yyyy-MM-dd"
    // would also accept a full timestamp and lose its time.
    val formats = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSX",
        "yyyy-MM-dd'T'HH:mm:ssX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd"
    )
    formats.firstNotNullOfOrNull {
        runCatching {
            SimpleDateFormat(it, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.parse(raw)
        }.getOrNull()
    }?.let {
        val formatter = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA)
        formatter.timeZone = TimeZone.getDefault()
        return formatter.format(it)
    }
    // Text that matches no pattern is shown unchanged.
    return raw
}

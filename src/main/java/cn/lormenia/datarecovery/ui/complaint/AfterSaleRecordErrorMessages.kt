/*
 * Turns the failures of the two after-sale record loads into one localized message, and does so
 * only when both loads failed. The raw text is matched against keyword groups in a fixed order:
 * network first, then login, then service or technical errors. Any text that is not a network or
 * login failure gets the same generic text used for a blank message.
 */
package cn.lormenia.datarecovery.ui.complaint

import cn.lormenia.datarecovery.core.language.appLocalized

fun friendlyAfterSaleRecordLoadError(
    servicesError: Throwable?,
    ordersError: Throwable?,
): String? {
    // A single failed load yields null, so a partial result gets no error text.
    if (servicesError == null || ordersError == null) return null
    // A blank services message falls back to the orders message; for example, services "  " and
    // orders "timeout" gives the network text.
    return friendlyAfterSaleRecordError(
        servicesError.message?.takeIf { it.isNotBlank() } ?: ordersError.message,
    )
}

private fun friendlyAfterSaleRecordError(raw: String?): String {
    val message = raw?.trim().orEmpty()
    val lower = message.lowercase()
    return when {
        message.isBlank() -> appLocalized("售后记录加载失败")
        // This is checked before login, so "timeout after 401" is reported as a network failure.
        lower.contains("network") ||
            lower.contains("timeout") ||
            lower.contains("unable to resolve") ||
            lower.contains("failed to connect") -> appLocalized("网络连接失败，请检查网络")
        message.contains("未登录") ||
            lower.contains("unauthorized") ||
            message.contains("401") ||
            message.contains("403") -> appLocalized("请先登录后再查看售后记录")
        message.contains("服务异常") ||
            message.contains("响应为空") ||
            message.contains("售后记录加载失败") ||
            message.contains("订单列表请求失败") ||
            lower.contains("service unavailable") ||
            message.looksTechnicalAfterSaleRecordError(lower) -> appLocalized("售后记录加载失败")
        else -> appLocalized("售后记录加载失败")
    }
}

private fun String.looksTechnicalAfterSaleRecordError(lower: String): Boolean {
    // This also matches status lines such as "HTTP 503" or "http404" through the regex.
    return contains("<html", ignoreCase = true) ||
        startsWith("{") ||
        lower.contains("bad gateway") ||
        lower.contains("internal server error") ||
        lower.contains("exception") ||
        lower.contains("retrofit") ||
        lower.contains("okhttp") ||
        contains(Regex("http\\s*[45]\\d{2}", RegexOption.IGNORE_CASE))
}

/*
 * Turns an error message into one of two localized texts: a network hint when it names a
 * connection failure, otherwise the generic load-failure text.
 */
package cn.lormenia.datarecovery.ui.help

import cn.lormenia.datarecovery.core.language.appLocalized

/** 将接口/网络错误转为面向用户的说明，避免直接展示 HTML、异常等技术文本。 */
fun friendlyHelpError(message: String?): String {
    // Null becomes an empty string, so null and whitespace-only input both take the first branch.
    val raw = message?.trim().orEmpty()
    val lower = raw.lowercase()
    return when {
        raw.isBlank() -> appLocalized("帮助内容加载失败")
        // Matched against the lowercased copy, so "Timeout" or "TIMEOUT" also counts.
        lower.contains("network") ||
            lower.contains("timeout") ||
            lower.contains("unable to resolve") ||
            lower.contains("failed to connect") -> appLocalized("网络连接失败，请检查网络")
        raw.contains("服务异常") ||
            raw.contains("响应为空") ||
            raw.contains("帮助内容请求失败") ||
            raw.contains("帮助页内容请求失败") ||
            lower.contains("service unavailable") ||
            looksTechnical(raw, lower) -> appLocalized("帮助内容加载失败")
        else -> appLocalized("帮助内容加载失败")
    }
}

/**
 * The regex accepts forms like "HTTP 502" or "http404".
 */
private fun looksTechnical(raw: String, lower: String): Boolean =
    raw.contains("<html", ignoreCase = true) ||
        raw.startsWith("{") ||
        lower.contains("bad gateway") ||
        lower.contains("internal server error") ||
        lower.contains("exception") ||
        lower.contains("retrofit") ||
        lower.contains("okhttp") ||
        Regex("http\\s*[45]\\d{2}", RegexOption.IGNORE_CASE).containsMatchIn(raw)

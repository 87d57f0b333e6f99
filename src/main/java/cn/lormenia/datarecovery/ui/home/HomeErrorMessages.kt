/*
 * Maps a raw error message to text passed through appLocalized, choosing by keyword checks in the
 * order of the when branches.
 */
package cn.lormenia.datarecovery.ui.home

import cn.lormenia.datarecovery.core.language.appLocalized
import java.util.Locale

fun friendlyHomeError(message: String?): String {
    val raw = message?.trim() ?: ""
    // Lowercasing with Locale.ROOT keeps the English keyword checks independent of the device
    // locale, while the Chinese phrases are matched on the raw text.
    val lower = raw.lowercase(Locale.ROOT)
    return when {
        raw.isBlank() -> appLocalized("首页内容加载失败")
        // This branch is checked before the technical patterns, so "network exception" gets the
        // network text.
        lower.contains("network") ||
            lower.contains("timeout") ||
            lower.contains("unable to resolve") ||
            lower.contains("failed to connect") -> appLocalized("网络连接失败，请检查网络")
        raw.contains("服务异常") ||
            raw.contains("响应为空") ||
            raw.contains("首页内容请求失败") ||
            raw.contains("首页页面内容请求失败") ||
            lower.contains("service unavailable") ||
            looksTechnicalHomeError(raw, lower) -> appLocalized("首页内容加载失败")
        else -> appLocalized("首页内容加载失败")
    }
}

/**
 * Returns true for HTML, text starting with "{", server-error phrases, HTTP library names, or a
 * status like "HTTP 502".
 */
private fun looksTechnicalHomeError(raw: String, lower: String): Boolean {
    return raw.contains("<html", ignoreCase = true) ||
        raw.startsWith("{") ||
        lower.contains("bad gateway") ||
        lower.contains("internal server error") ||
        lower.contains("exception") ||
        lower.contains("retrofit") ||
        lower.contains("okhttp") ||
        Regex("""http\s*[45]\d{2}""", RegexOption.IGNORE_CASE).containsMatchIn(raw)
}

/*
 * Turns a raw profile-load failure message into localized text for the user. Blank, unmatched or
 * technical messages give fallbackKey. Network signs and auth signs each map to one fixed key.
 */
package cn.lormenia.datarecovery.ui.profile

import cn.lormenia.datarecovery.core.language.appLocalized

fun friendlyProfileLoadError(message: String?, fallbackKey: String): String {
    val raw = message?.trim().orEmpty()
    val lower = raw.lowercase()
    return when {
        // Null, empty and whitespace-only input all land here, since trim has already reduced them
        // to empty.
        raw.isBlank() -> appLocalized(fallbackKey)
        lower.contains("network") ||
            lower.contains("timeout") ||
            lower.contains("unable to resolve") ||
            lower.contains("failed to connect") -> {
            appLocalized("网络连接失败，请检查网络")
        }
        // Any message containing "401", "403" or "404", even inside a longer number, counts as an
        // expired login. The network check runs first, so "timeout 401" reports a network failure.
        raw.contains("未登录") ||
            raw.contains("用户不存在") ||
            lower.contains("unauthorized") ||
            raw.contains("401") ||
            raw.contains("404") ||
            raw.contains("403") -> {
            appLocalized("登录状态失效，请重新登录")
        }
        raw.contains("用户信息请求失败") ||
            raw.contains("用户信息为空") ||
            raw.contains("会员套餐加载失败") ||
            raw.contains("会员内容请求失败") ||
            raw.contains("会员页面内容请求失败") ||
            raw.contains("响应为空") ||
            raw.contains("服务异常") ||
            lower.contains("service unavailable") ||
            raw.looksTechnicalProfileLoadError(lower) -> {
            appLocalized(fallbackKey)
        }
        else -> appLocalized(fallbackKey)
    }
}

// Detects raw server or HTTP-client output that shouldn't be shown to users.
private fun String.looksTechnicalProfileLoadError(lower: String): Boolean {
    // A body starting with "{" counts as technical even when its text is readable.
    return contains("<html", ignoreCase = true) ||
        startsWith("{") ||
        lower.contains("bad gateway") ||
        lower.contains("internal server error") ||
        lower.contains("exception") ||
        lower.contains("retrofit") ||
        lower.contains("okhttp") ||
        Regex("""http\s*[45]\d{2}""", RegexOption.IGNORE_CASE).containsMatchIn(this)
}

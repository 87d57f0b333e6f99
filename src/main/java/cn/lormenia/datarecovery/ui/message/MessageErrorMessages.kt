/*
 * Turns a raw error message into localized text for the user. Known server phrases map to their
 * own keys, and login, permission and network hints map to shared keys. Anything that looks like
 * server or stack output falls back to the key the caller gives.
 */
package cn.lormenia.datarecovery.ui.message

import cn.lormenia.datarecovery.core.language.appLocalized
import java.util.Locale

/**
 * The checks run in order and the first match wins: "HTTP 403 Forbidden" hits the permission
 * branch before looksTechnical would see "http 4". The 401 branch uses the same key refresh shows
 * when no token is given. The digit checks match those digits anywhere in the text.
 */
internal fun friendlyMessageError(message: String?, fallbackKey: String): String {
    val raw = message?.trim().orEmpty()
    val lower = raw.lowercase(Locale.ROOT)
    return when {
        raw.isBlank() -> appLocalized(fallbackKey)
        raw.contains("消息记录不存在") -> appLocalized("消息记录不存在")
        raw.contains("无权操作") || raw.contains("403") || lower.contains("forbidden") -> appLocalized("无权操作")
        raw.contains("未登录") || raw.contains("Unauthorized", ignoreCase = true) || raw.contains("401") -> appLocalized("请先登录后查看消息通知")
        raw.contains("network", ignoreCase = true) ||
            raw.contains("timeout", ignoreCase = true) ||
            raw.contains("Unable to resolve", ignoreCase = true) ||
            raw.contains("Failed to connect", ignoreCase = true) -> appLocalized("网络连接失败，请检查网络")
        // These repository-level failure phrases show the caller's own fallback rather than the
        // raw text.
        raw.contains("服务异常") ||
            raw.contains("响应为空") ||
            raw.contains("消息列表请求失败") ||
            raw.contains("消息已读更新失败") ||
            lower.contains("service unavailable") -> appLocalized(fallbackKey)
        looksTechnical(raw, lower) -> appLocalized(fallbackKey)
        else -> appLocalized(raw)
    }
}

/**
 * This returns true for HTML fragments, exception or class names, HTTP status text, and a whole
 * JSON object such as {"code":500}. The "</" check matches any closing tag.
 */
private fun looksTechnical(raw: String, lower: String): Boolean {
    return raw.contains("<html", ignoreCase = true) ||
        raw.contains("</", ignoreCase = true) ||
        lower.contains("bad gateway") ||
        lower.contains("internal server error") ||
        lower.contains("exception") ||
        lower.contains("stacktrace") ||
        lower.contains("java.") ||
        lower.contains("kotlin.") ||
        lower.contains("retrofit2.") ||
        lower.contains("okhttp") ||
        lower.contains("http 5") ||
        lower.contains("http 4") ||
        (raw.startsWith("{") && raw.endsWith("}"))
}

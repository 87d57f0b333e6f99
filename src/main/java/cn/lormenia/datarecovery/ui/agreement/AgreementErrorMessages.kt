/*
 * Turns a raw agreement-load error message into localized text for the user. A blank message and
 * every non-network case give the generic retry message, while messages that mention network,
 * timeout, DNS or connection failures give a network hint.
 */
package cn.lormenia.datarecovery.ui.agreement

import cn.lormenia.datarecovery.core.language.appLocalized

/**
 * 协议内容加载失败文案：仅展示用户可理解提示，不透出 HTML/堆栈等技术细节。
 */
fun friendlyAgreementLoadError(message: String?): String {
    val raw = message?.trim().orEmpty()
    // The lowercased copy lets the English keyword checks ignore case; the Chinese checks below
    // use raw.
    val lower = raw.lowercase()
    return when {
        raw.isBlank() -> appLocalized("协议内容加载失败，请稍后重试")
        // Network keywords are checked first, so "timeout, agreement not found" still gives the
        // network hint.
        lower.contains("network") ||
            lower.contains("timeout") ||
            lower.contains("unable to resolve") ||
            lower.contains("failed to connect") -> appLocalized("网络连接失败，请检查网络")
        lower.contains("agreement not found") -> appLocalized("协议内容加载失败，请稍后重试")
        lower.contains("not found") && lower.contains("agreement") -> {
            appLocalized("协议内容加载失败，请稍后重试")
        }
        lower.contains("cannot get") && lower.contains("agreement") -> {
            appLocalized("协议内容加载失败，请稍后重试")
        }
        raw.contains("协议内容请求失败") ||
            raw.contains("协议内容为空") ||
            raw.contains("响应为空") ||
            raw.contains("服务异常") ||
            raw.contains("协议内容加载失败") ||
            looksTechnical(raw, lower) -> appLocalized("协议内容加载失败，请稍后重试")
        else -> appLocalized("协议内容加载失败，请稍后重试")
    }
}

/**
 * True for HTML bodies, text starting with "{", HTTP client library names, or status text such as
 * "HTTP 502".
 */
private fun looksTechnical(raw: String, lower: String): Boolean = raw.contains("<html", ignoreCase = true) ||
    raw.startsWith("{") ||
    lower.contains("bad gateway") ||
    lower.contains("internal server error") ||
    lower.contains("exception") ||
    lower.contains("retrofit") ||
    lower.contains("okhttp") ||
    Regex("http\\s*[45]\\d{2}", RegexOption.IGNORE_CASE).containsMatchIn(raw)

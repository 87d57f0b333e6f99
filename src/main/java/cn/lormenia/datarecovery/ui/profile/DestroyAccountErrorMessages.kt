/*
 * Turns a possibly null error message into a fixed localized string. friendlyDestroyAccountError
 * tries ordered substring rules and returns the first match's text through appLocalized, so the
 * incoming message itself is never displayed.
 */
package cn.lormenia.datarecovery.ui.profile

import cn.lormenia.datarecovery.core.language.appLocalized

/**
 * Rules are tried top to bottom and the first hit wins, so a message holding both "timeout" and
 * "401" gets the network text.
 */
internal fun friendlyDestroyAccountError(message: String?): String {
    // Null becomes empty and outer whitespace is dropped; English keywords are matched on the
    // lowercase copy, escaped phrases and status codes on raw.
    val raw = message?.trim().orEmpty()
    val lower = raw.lowercase()
    return when {
        raw.isBlank() ->
            appLocalized("\u6ce8\u9500\u5931\u8d25")
        "network" in lower || "timeout" in lower || "unable to resolve" in lower || "failed to connect" in lower ->
            appLocalized("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc")
        "\u8bf7\u5148\u52fe\u9009\u6ce8\u9500\u514d\u8d23\u534f\u8bae" in raw ->
            appLocalized("\u8bf7\u5148\u52fe\u9009\u6ce8\u9500\u514d\u8d23\u534f\u8bae")
        "\u8d26\u53f7\u5df2\u88ab\u5c01\u7981" in raw ->
            appLocalized("\u8d26\u53f7\u5df2\u88ab\u5c01\u7981\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\u5904\u7406")
        "\u8d26\u53f7\u5df2\u88ab\u6ce8\u9500" in raw ->
            appLocalized("\u8d26\u53f7\u5df2\u88ab\u6ce8\u9500\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55")
        "\u7528\u6237\u4e0d\u5b58\u5728" in raw ->
            appLocalized("\u7528\u6237\u4e0d\u5b58\u5728")
        "\u672a\u767b\u5f55" in raw || "unauthorized" in lower || "401" in raw || "403" in raw ->
            appLocalized("\u767b\u5f55\u72b6\u6001\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55")
        "\u6ce8\u9500\u8d26\u53f7\u5931\u8d25" in raw || "\u54cd\u5e94\u4e3a\u7a7a" in raw || "\u670d\u52a1\u5f02\u5e38" in raw || "service unavailable" in lower ->
            appLocalized("\u6ce8\u9500\u5931\u8d25")
        // This branch, else and the blank case share one text, so every unmatched or technical
        // message ends in the same generic failure text.
        looksTechnicalDestroyAccountError(raw, lower) -> appLocalized("\u6ce8\u9500\u5931\u8d25")
        else -> appLocalized("\u6ce8\u9500\u5931\u8d25")
    }
}

/**
 * True for HTML markup, text starting with "{", server-error phrases, exception or HTTP-library
 * names, or "http" plus a 4xx/5xx code such as "HTTP 502".
 */
private fun looksTechnicalDestroyAccountError(raw: String, lower: String): Boolean {
    return raw.contains("<html", ignoreCase = true) ||
        raw.startsWith("{") ||
        "bad gateway" in lower ||
        "internal server error" in lower ||
        "exception" in lower ||
        "retrofit" in lower ||
        "okhttp" in lower ||
        Regex("http\\s*[45]\\d{2}", RegexOption.IGNORE_CASE).containsMatchIn(raw)
}

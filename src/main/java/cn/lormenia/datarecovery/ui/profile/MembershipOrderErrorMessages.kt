/*
 * Maps a possibly null error message to a fixed localized string through ordered substring rules.
 * Each branch returns literal text via appLocalized, with looksTechnicalMembershipOrderError
 * flagging raw server or library output, so the incoming message is never displayed.
 */
package cn.lormenia.datarecovery.ui.profile

import cn.lormenia.datarecovery.core.language.appLocalized

/**
 * The login rule comes right after the network rule, ahead of the phrase rules, so a message
 * holding "403" and a listed phrase gets the login text.
 */
internal fun friendlyMembershipOrderError(message: String?): String {
    // Null becomes empty and outer whitespace is trimmed before any check.
    val raw = message?.trim().orEmpty()
    val lower = raw.lowercase()
    return when {
        raw.isBlank() ->
            appLocalized("\u4f1a\u5458\u8ba2\u5355\u521b\u5efa\u5931\u8d25")
        "network" in lower || "timeout" in lower || "unable to resolve" in lower || "failed to connect" in lower ->
            appLocalized("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc")
        "\u672a\u767b\u5f55" in raw || "unauthorized" in lower || "401" in raw || "403" in raw ->
            appLocalized("\u767b\u5f55\u72b6\u6001\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55")
        "\u65e0\u6548\u7684\u670d\u52a1\u5957\u9910\u7c7b\u578b" in raw ->
            appLocalized("\u65e0\u6548\u7684\u670d\u52a1\u5957\u9910\u7c7b\u578b")
        "\u8bf7\u9009\u62e9\u5957\u9910\u7c7b\u578b" in raw ||
            "\u7f3a\u5c11\u6062\u590d\u9879\u76ee\u6216\u5957\u9910" in raw ||
            "\u8bf7\u9009\u62e9\u5957\u9910\u7c7b\u578b\u6216\u6062\u590d\u9879\u76ee" in raw ->
            appLocalized("\u4f1a\u5458\u5957\u9910\u4fe1\u606f\u7f3a\u5931")
        "\u7f3a\u5c11\u6e38\u5ba2\u8eab\u4efd\u53c2\u6570" in raw ->
            appLocalized("\u6e38\u5ba2\u8eab\u4efd\u751f\u6210\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
        "\u54cd\u5e94\u4e3a\u7a7a" in raw || "\u670d\u52a1\u5f02\u5e38" in raw || "service unavailable" in lower ->
            appLocalized("\u4f1a\u5458\u8ba2\u5355\u521b\u5efa\u5931\u8d25")
        // Its result matches the blank and else branches, so technical and unmatched messages look
        // the same to the user.
        looksTechnicalMembershipOrderError(raw, lower) -> appLocalized("\u4f1a\u5458\u8ba2\u5355\u521b\u5efa\u5931\u8d25")
        else -> appLocalized("\u4f1a\u5458\u8ba2\u5355\u521b\u5efa\u5931\u8d25")
    }
}

/**
 * Same checks as looksTechnicalDestroyAccountError; since raw is already trimmed, leading spaces
 * before "{" do not block the JSON-like match.
 */
private fun looksTechnicalMembershipOrderError(raw: String, lower: String): Boolean {
    return raw.contains("<html", ignoreCase = true) ||
        raw.startsWith("{") ||
        "bad gateway" in lower ||
        "internal server error" in lower ||
        "exception" in lower ||
        "retrofit" in lower ||
        "okhttp" in lower ||
        Regex("http\\s*[45]\\d{2}", RegexOption.IGNORE_CASE).containsMatchIn(raw)
}

/*
 * Turns a raw backend or network error message into a localized message by testing substrings in a
 * fixed order, where the first match wins. Known validation messages map to their own keys, and
 * login or 401 markers map to authRequiredKey. Connection markers map to a network key, and
 * everything else maps to fallbackKey.
 */
package cn.lormenia.datarecovery.ui.feedback

import cn.lormenia.datarecovery.core.language.appLocalized

/**
 * 将后端/网络错误转成用户可读文案，避免直接展示堆栈、HTTP 码或英文技术细节。
 */
fun friendlyFeedbackError(
    message: String?,
    fallbackKey: String,
    authRequiredKey: String,
): String {
    // A null message becomes an empty string. An empty string matches no branch and ends at
    // fallbackKey.
    val raw = message?.trim().orEmpty()
    val lower = raw.lowercase()
    return when {
        raw.contains("请选择反馈类型") || raw.contains("无效的反馈类型") -> appLocalized("请选择反馈类型")
        raw.contains("反馈内容 1-2000 字") -> appLocalized("反馈内容 1-2000 字")
        raw.contains("反馈内容不能为空") -> appLocalized("反馈内容不能为空")
        raw.contains("请选择要上传的图片") -> appLocalized("请选择要上传的图片")
        // This check runs before the technical one, so "HTTP 401" maps to authRequiredKey. Any
        // message containing the digits 401 does the same.
        raw.contains("未登录") || lower.contains("unauthorized") || raw.contains("401") ->
            appLocalized(authRequiredKey)
        lower.contains("network") || lower.contains("timeout") || lower.contains("unable to resolve") ||
            lower.contains("failed to connect") ->
            appLocalized("网络连接失败，请检查网络")
        raw.contains("服务异常") || raw.contains("响应为空") ||
            raw.contains("反馈提交失败") || raw.contains("图片上传失败") ||
            lower.contains("service unavailable") ||
            looksTechnicalFeedbackError(raw, lower) ->
            appLocalized(fallbackKey)
        else -> appLocalized(fallbackKey)
    }
}

/**
 * Returns true for HTML bodies, text starting with "{", gateway or server-error phrases, exception
 * or HTTP-library names, and HTTP 4xx/5xx status codes.
 */
private fun looksTechnicalFeedbackError(raw: String, lower: String): Boolean {
    if (raw.contains("<html", ignoreCase = true) || raw.startsWith("{")) return true
    if (lower.contains("bad gateway") || lower.contains("internal server error")) return true
    if (lower.contains("exception") || lower.contains("retrofit") || lower.contains("okhttp")) return true
    // For example, "HTTP 503" and "http503" match this pattern, but "HTTP 200" does not.
    if (Regex("""http\s*[45]\d{2}""", RegexOption.IGNORE_CASE).containsMatchIn(raw)) return true
    return false
}

/*
 * Turns a raw profile-edit failure message into localized text for the user. Known validation
 * messages are passed through as their own keys. Auth and network signs each pick a fixed key, and
 * everything else ends at fallbackKey.
 */
package cn.lormenia.datarecovery.ui.profile

import cn.lormenia.datarecovery.core.language.appLocalized

fun friendlyProfileEditError(
    message: String?,
    fallbackKey: String,
    authRequiredKey: String
): String {
    // A null message becomes empty and matches no branch, so it ends at fallbackKey.
    val raw = message?.trim().orEmpty()
    val lower = raw.lowercase()
    return when {
        raw.contains("昵称不能超过30个字符") -> appLocalized("昵称不能超过30个字符")
        raw.contains("头像地址过长") -> appLocalized("头像地址过长")
        raw.contains("请选择要上传的图片") -> appLocalized("请选择要上传的图片")
        // This check runs before the network one, so "401 timeout" gives authRequiredKey. Any
        // "401" substring counts.
        raw.contains("未登录") || lower.contains("unauthorized") || raw.contains("401") -> {
            appLocalized(authRequiredKey)
        }
        lower.contains("network") || lower.contains("timeout") || lower.contains("unable to resolve") || lower.contains("failed to connect") -> {
            appLocalized("网络连接失败，请检查网络")
        }
        raw.contains("服务异常") || raw.contains("响应为空") || raw.contains("资料修改失败") ||
            raw.contains("图片上传失败") || lower.contains("service unavailable") ||
            raw.looksTechnicalProfileEditError(lower) -> {
            appLocalized(fallbackKey)
        }
        else -> appLocalized(fallbackKey)
    }
}

// Detects raw server or HTTP-client output that shouldn't be shown to users.
private fun String.looksTechnicalProfileEditError(lower: String): Boolean {
    // The regex matches "HTTP 502" or "http404" but not "HTTP 200".
    return contains("<html", ignoreCase = true) ||
        startsWith("{") ||
        lower.contains("bad gateway") ||
        lower.contains("internal server error") ||
        lower.contains("exception") ||
        lower.contains("retrofit") ||
        lower.contains("okhttp") ||
        Regex("""http\s*[45]\d{2}""", RegexOption.IGNORE_CASE).containsMatchIn(this)
}

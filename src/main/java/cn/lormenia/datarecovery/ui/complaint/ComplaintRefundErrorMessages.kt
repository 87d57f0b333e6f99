/*
 * Turns a raw complaint or refund error message into user-facing text, always passed through
 * appLocalized. Checks run top to bottom and the first match wins. Known server validation
 * messages map to their own keys, and login markers map to authRequiredKey. Network markers map to
 * a connection message, and everything else maps to fallbackKey.
 */
@file:JvmName("ComplaintRefundErrorMessagesKt")

package cn.lormenia.datarecovery.ui.complaint

import cn.lormenia.datarecovery.core.language.appLocalized

fun friendlyComplaintRefundError(
    message: String?,
    fallbackKey: String,
    authRequiredKey: String = "请先登录后再申请售后"
): String {
    // A null message becomes an empty string, which matches no specific check and ends at
    // fallbackKey.
    val raw = message?.trim().orEmpty()
    val lower = raw.lowercase()
    return when {
        raw.contains("请填写描述内容") -> appLocalized("请填写描述内容")
        raw.contains("请选择要上传的图片") -> appLocalized("请选择要上传的图片")
        // The server's wording about linking an order is shown as a shorter prompt to pick one.
        raw.contains("投诉或退款必须关联订单") -> appLocalized("请选择关联订单")
        raw.contains("该订单状态不允许申请退款") -> appLocalized("该订单状态不允许申请退款")
        raw.contains("该订单状态不支持申请售后") ||
            raw.contains("该订单当前不允许发起投诉") ->
            appLocalized("该订单状态不支持申请售后")
        raw.contains("该订单已有处理中的退款申请，请勿重复提交") ->
            appLocalized("该订单已有处理中的退款申请，请勿重复提交")
        raw.contains("该订单已有处理中申请，请勿重复提交") ->
            appLocalized("该订单已有处理中申请，请勿重复提交")
        // "401" matches anywhere in the text, so "HTTP 401" is shown as the login prompt before
        // the technical check below can see it.
        raw.contains("未登录") ||
            lower.contains("unauthorized") ||
            raw.contains("401") ->
            appLocalized(authRequiredKey)

        // Matching is case-insensitive through lower, so "SocketTimeoutException" hits "timeout"
        // here before any generic handling.
        lower.contains("network") ||
            lower.contains("timeout") ||
            lower.contains("unable to resolve") ||
            lower.contains("failed to connect") ->
            appLocalized("网络连接失败，请检查网络")

        // Known server failures and technical payloads are never shown raw; the caller's
        // fallbackKey is used instead.
        raw.contains("服务异常") ||
            raw.contains("响应为空") ||
            raw.contains("订单列表加载失败") ||
            raw.contains("图片上传失败") ||
            raw.contains("售后申请提交失败") ||
            raw.contains("类型只能是") ||
            lower.contains("service unavailable") ||
            looksTechnicalComplaintRefundError(raw, lower) ->
            appLocalized(fallbackKey)

        else -> appLocalized(fallbackKey)
    }
}

/**
 * Flags raw technical text: HTML pages, bodies starting with "{", gateway or server errors,
 * exception or HTTP client names, and status text such as "http 502" or "HTTP404".
 */
private fun looksTechnicalComplaintRefundError(raw: String, lower: String): Boolean = raw.contains("<html", ignoreCase = true) ||
    raw.startsWith("{") ||
    lower.contains("bad gateway") ||
    lower.contains("internal server error") ||
    lower.contains("exception") ||
    lower.contains("retrofit") ||
    lower.contains("okhttp") ||
    raw.contains(Regex("http\\s*[45]\\d{2}", RegexOption.IGNORE_CASE))

/*
 * Maps a raw payment error string to one of a fixed set of localized user messages, falling back
 * to the caller's key when nothing specific matches. friendlyPaymentError is the entry point, and
 * looksTechnicalPaymentError is only a helper it consults.
 */
package cn.lormenia.datarecovery.ui.payment

import cn.lormenia.datarecovery.core.language.appLocalized

fun friendlyPaymentError(message: String?, fallbackKey: String): String {
    // A null message becomes empty after trimming and takes the fallback branch. English phrases
    // are matched on the lowercased copy, while Chinese phrases and status digits are matched on
    // raw.
    val raw = message?.trim().orEmpty()
    val lower = raw.lowercase()
    // The first matching branch wins, so order decides overlaps. "timeout 401" yields the network
    // message, and "当前远程服务套餐不支持该支付方式" hits the plan branch before the general 支付方式 plus 不支持
    // branch.
    return when {
        raw.isBlank() -> appLocalized(fallbackKey)
        lower.contains("network") || lower.contains("timeout") || lower.contains("unable to resolve") || lower.contains("failed to connect") ->
            appLocalized("网络连接失败，请检查网络")
        raw.contains("未登录") || lower.contains("unauthorized") || raw.contains("401") || raw.contains("403") ->
            appLocalized("登录状态失效，请重新登录")
        raw.contains("订单不存在") ->
            appLocalized("订单不存在")
        raw.contains("订单访问令牌无效") || raw.contains("订单访问凭证") || lower.contains("access token") ->
            appLocalized("订单访问凭证已失效，请重新进入订单页")
        raw.contains("未启用") ->
            appLocalized("该支付方式暂未启用，请选择其他支付方式")
        raw.contains("未配置完整") || raw.contains("验签失败") || raw.contains("可信名单") || raw.contains("回调验签") ->
            appLocalized("支付服务配置异常，请联系客服处理")
        raw.contains("当前远程服务套餐不支持该支付方式") || raw.contains("IAP 已停用") ->
            appLocalized("当前套餐不支持该支付方式")
        raw.contains("支付方式") && raw.contains("不支持") ->
            appLocalized("该支付方式暂不可用，请选择其他支付方式")
        raw.contains("支付方式请求失败") || raw.contains("支付二维码请求失败") || raw.contains("响应为空") || raw.contains("服务异常") || lower.contains("service unavailable") || looksTechnicalPaymentError(raw, lower) ->
            appLocalized(fallbackKey)
        else -> appLocalized(fallbackKey)
    }
}

/**
 * Returns true for HTML bodies, text starting with "{", words such as exception or okhttp, and
 * status codes like "HTTP 502" or "http404", since the regex accepts optional spaces.
 */
private fun looksTechnicalPaymentError(raw: String, lower: String): Boolean {
    if (raw.contains("<html", ignoreCase = true) || raw.startsWith("{")) return true
    if (lower.contains("bad gateway") || lower.contains("internal server error") || lower.contains("exception") || lower.contains("retrofit") || lower.contains("okhttp")) return true
    return Regex("http\\s*[45]\\d{2}", RegexOption.IGNORE_CASE).containsMatchIn(raw)
}

/*
 * Turns a raw order-creation error into a localized user message by testing, in order, for blank
 * input, network faults, login failures, known business messages and technical noise, with a
 * generic failure text as the fallback.
 */
package cn.lormenia.datarecovery.ui.recovery

import cn.lormenia.datarecovery.core.language.appLocalized

/**
 * 将创建恢复订单时的错误信息转为用户可读文案。
 */
fun friendlyOrderCreationError(message: String?): String {
    // Null and surrounding whitespace become empty; lower serves the English checks, while Chinese
    // markers are matched on raw.
    val raw = message?.trim().orEmpty()
    val lower = raw.lowercase()

    if (raw.isBlank()) {
        return appLocalized("订单创建失败")
    }
    if (lower.contains("network") ||
        lower.contains("timeout") ||
        lower.contains("unable to resolve") ||
        lower.contains("failed to connect")
    ) {
        return appLocalized("网络连接失败，请检查网络")
    }
    // The digit checks are plain substrings, so "HTTP 403" lands here, ahead of the technical
    // regex.
    if (raw.contains("未登录") ||
        lower.contains("unauthorized") ||
        raw.contains("401") ||
        raw.contains("403")
    ) {
        return appLocalized("登录状态失效，请重新登录")
    }
    if (raw.contains("恢复项目不存在")) {
        return appLocalized("恢复项目不存在")
    }
    if (raw.contains("恢复套餐不存在")) {
        return appLocalized("恢复套餐不存在")
    }
    if (raw.contains("缺少恢复项目或套餐") || raw.contains("请选择套餐类型或恢复项目")) {
        return appLocalized("缺少恢复项目或套餐")
    }
    if (raw.contains("无效的服务套餐类型")) {
        return appLocalized("无效的服务套餐类型")
    }
    if (raw.contains("缺少游客身份参数")) {
        return appLocalized("游客身份生成失败，请稍后重试")
    }
    // Yields the same generic text as the fallback below.
    if (raw.contains("响应为空") ||
        raw.contains("服务异常") ||
        lower.contains("service unavailable") ||
        looksTechnicalOrderCreationError(raw, lower)
    ) {
        return appLocalized("订单创建失败")
    }

    return appLocalized("订单创建失败")
}

private fun looksTechnicalOrderCreationError(raw: String, lower: String): Boolean {
    if (raw.contains("<html", ignoreCase = true)) {
        return true
    }
    // Because raw is already trimmed, leading spaces cannot hide an opening brace.
    if (raw.startsWith("{")) {
        return true
    }
    if (lower.contains("bad gateway") ||
        lower.contains("internal server error") ||
        lower.contains("exception") ||
        lower.contains("retrofit") ||
        lower.contains("okhttp") ||
        Regex("http\\s*[45]\\d{2}", RegexOption.IGNORE_CASE).containsMatchIn(raw)
    ) {
        return true
    }
    return false
}

/*
 * Turns raw error text into short localized messages for the user when customer service fails to
 * open, its page fails to load, or orders fail to load or sync. Each mapper trims the input,
 * treats null as empty, and tests its rules top-down in a when, so the first match wins.
 * Network-like English phrases are checked case-insensitively before any Chinese phrase. Blank or
 * unmatched input always falls back to a generic localized message.
 */
package cn.lormenia.datarecovery.ui.customer

import cn.lormenia.datarecovery.core.language.appLocalized

/**
 * Blank input and unknown text both give the generic open-failure message. For example, "Network
 * timeout" becomes the network hint, because lowercasing makes "network" match first.
 */
internal fun friendlyCustomerServiceOpenError(rawError: String?): String {
  val normalized = rawError?.trim().orEmpty()
  val lower = normalized.lowercase()
  return when {
    normalized.isBlank() -> appLocalized("客服打开失败，请稍后重试")
    lower.contains("network") ||
      lower.contains("timeout") ||
      lower.contains("unable to resolve") ||
      lower.contains("failed to connect") -> appLocalized("网络连接失败，请检查网络")
    normalized.contains("客服初始化失败") -> appLocalized("客服初始化失败，请稍后重试")
    normalized.contains("客服服务暂不可用") -> appLocalized("客服服务暂不可用，请稍后重试")
    normalized.contains("订单信息缺失") -> appLocalized("订单信息缺失，无法发送")
    normalized.contains("服务异常") ||
      normalized.contains("响应为空") ||
      lower.contains("service unavailable") -> appLocalized("客服打开失败，请稍后重试")
    else -> appLocalized("客服打开失败，请稍后重试")
  }
}

/**
 * Reports only one error, and a page-content failure takes precedence over a config failure. Null
 * is returned only when neither error is given.
 */
internal fun friendlyCustomerServiceLoadError(
  pageContentError: Throwable?,
  systemConfigError: Throwable?,
): String? {
  pageContentError?.let { error ->
    return friendlyCustomerServiceLoadErrorMessage(
      rawError = error.message,
      fallbackKey = "客服说明加载失败",
    )
  }
  systemConfigError?.let { error ->
    return friendlyCustomerServiceLoadErrorMessage(
      rawError = error.message,
      fallbackKey = "系统配置加载失败",
    )
  }
  return null
}

/**
 * The fallbackKey is both the blank-input message and the default, so the same raw text maps
 * differently depending on which load failed.
 */
private fun friendlyCustomerServiceLoadErrorMessage(rawError: String?, fallbackKey: String): String {
  val normalized = rawError?.trim().orEmpty()
  val lower = normalized.lowercase()
  return when {
    normalized.isBlank() -> appLocalized(fallbackKey)
    lower.contains("network") ||
      lower.contains("timeout") ||
      lower.contains("unable to resolve") ||
      lower.contains("failed to connect") -> appLocalized("网络连接失败，请检查网络")
    normalized.contains("客服说明页内容请求失败") -> appLocalized("客服说明加载失败")
    normalized.contains("系统配置请求失败") -> appLocalized("系统配置加载失败")
    normalized.contains("服务异常") ||
      normalized.contains("响应为空") ||
      lower.contains("service unavailable") ||
      normalized.looksTechnicalCustomerServiceLoadError() -> appLocalized(fallbackKey)
    else -> appLocalized(fallbackKey)
  }
}

/**
 * Flags text that reads like a raw server or client-library error. Examples are "HTTP 502" or
 * "http500", matched by the regex that allows optional spaces, and any body starting with "{".
 */
private fun String.looksTechnicalCustomerServiceLoadError(): Boolean {
  val lower = lowercase()
  return contains("<html", ignoreCase = true) ||
    startsWith("{") ||
    lower.contains("bad gateway") ||
    lower.contains("internal server error") ||
    lower.contains("exception") ||
    lower.contains("retrofit") ||
    lower.contains("okhttp") ||
    Regex("http\\s*[45]\\d{2}", RegexOption.IGNORE_CASE).containsMatchIn(this)
}

internal fun friendlyQiyuOrderLoadError(rawError: String?): String {
  val normalized = rawError?.trim().orEmpty()
  val lower = normalized.lowercase()
  return when {
    normalized.isBlank() -> appLocalized("加载订单失败")
    lower.contains("network") ||
      lower.contains("timeout") ||
      lower.contains("unable to resolve") ||
      lower.contains("failed to connect") -> appLocalized("网络连接失败，请检查网络")
    // The status codes are plain substring checks, so "HTTP 401 Unauthorized", or any text
    // containing 403, gives the login prompt.
    normalized.contains("未登录") ||
      lower.contains("unauthorized") ||
      normalized.contains("401") ||
      normalized.contains("403") -> appLocalized("请先登录后再发送订单")
    normalized.contains("缺少游客身份参数") -> appLocalized("未登录游客订单信息缺失")
    normalized.contains("订单列表请求失败") ||
      normalized.contains("响应为空") ||
      normalized.contains("服务异常") ||
      lower.contains("service unavailable") -> appLocalized("加载订单失败")
    else -> appLocalized("加载订单失败")
  }
}

/**
 * Uses the same rule order as the open-error mapper but defaults to the sync-failure message
 * instead.
 */
internal fun friendlyQiyuOrderSyncError(rawError: String?): String {
  val normalized = rawError?.trim().orEmpty()
  val lower = normalized.lowercase()
  return when {
    normalized.isBlank() -> appLocalized("订单信息同步失败")
    lower.contains("network") ||
      lower.contains("timeout") ||
      lower.contains("unable to resolve") ||
      lower.contains("failed to connect") -> appLocalized("网络连接失败，请检查网络")
    normalized.contains("客服初始化失败") -> appLocalized("客服初始化失败，请稍后重试")
    normalized.contains("客服服务暂不可用") -> appLocalized("客服服务暂不可用，请稍后重试")
    normalized.contains("订单信息缺失") -> appLocalized("订单信息缺失，无法发送")
    normalized.contains("服务异常") ||
      normalized.contains("响应为空") ||
      lower.contains("service unavailable") -> appLocalized("订单信息同步失败")
    else -> appLocalized("订单信息同步失败")
  }
}

/*
 * Turns a raw order error message into localized text for the user by testing it against keyword
 * groups in a fixed order, and otherwise falls back to the caller's key. The first group that
 * matches wins, so network keywords outrank auth ones. Blank, unknown and technical-looking
 * messages all resolve to the fallback.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.core.language.appLocalized

import java.util.Locale

fun friendlyOrderError(message: String?, fallbackKey: String): String {
  // Null becomes empty, so a null or whitespace-only message takes the blank branch.
  val raw = message?.trim().orEmpty()
  // The root locale keeps lowercasing independent of the device language, while raw is still used
  // for the Chinese and numeric checks.
  val lower = raw.lowercase(Locale.ROOT)

  return when {
    raw.isBlank() -> appLocalized(fallbackKey)
    lower.contains("network") ||
      lower.contains("timeout") ||
      lower.contains("unable to resolve") ||
      lower.contains("failed to connect") -> appLocalized("网络连接失败，请检查网络")
    // These are plain substring checks, so a message containing 401 or 403 anywhere is treated as
    // an auth failure.
    raw.contains("未登录") || lower.contains("unauthorized") || raw.contains("401") || raw.contains("403") ->
      appLocalized("登录状态失效，请重新登录")
    raw.contains("订单不存在") -> appLocalized("订单不存在")
    raw.contains("仅已取消订单可以删除") -> appLocalized("仅已取消订单可以删除")
    raw.contains("订单状态已变化，请刷新后重试") -> appLocalized("订单状态已变化，请刷新后重试")
    raw.contains("订单访问令牌无效") ||
      raw.contains("订单访问凭证") ||
      lower.contains("access token") -> appLocalized("订单访问凭证已失效，请重新进入订单页")
    raw.contains("订单列表请求失败") ||
      raw.contains("订单详情请求失败") ||
      raw.contains("取消订单失败") ||
      raw.contains("删除订单失败") ||
      raw.contains("响应为空") ||
      raw.contains("服务异常") ||
      raw.contains("缺少游客身份参数") ||
      raw.contains("当前接口不允许修改为该订单状态") ||
      raw.contains("状态必须是") ||
      lower.contains("service unavailable") ||
      raw.looksTechnical(lower) -> appLocalized(fallbackKey)
    else -> appLocalized(fallbackKey)
  }
}

/**
 * Flags HTML pages, bodies starting with a brace, exception or HTTP client traces, and status text
 * that the regex matches, such as HTTP 502.
 */
private fun String.looksTechnical(lower: String): Boolean {
  return contains("<html", ignoreCase = true) ||
    startsWith("{") ||
    lower.contains("bad gateway") ||
    lower.contains("internal server error") ||
    lower.contains("exception") ||
    lower.contains("retrofit") ||
    lower.contains("okhttp") ||
    Regex("http\\s*[45]\\d{2}", RegexOption.IGNORE_CASE).containsMatchIn(this)
}

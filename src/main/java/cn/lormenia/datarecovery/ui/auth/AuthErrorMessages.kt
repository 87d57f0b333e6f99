/*
 * Turns raw error text from SMS code sending, SMS login, phone binding and WeChat login into fixed
 * user-facing messages by substring matching. Each function trims the input and makes a
 * root-locale lowercase copy. English keywords are matched on that copy and Chinese markers on the
 * raw text. The first matching branch of the `when` wins, so branch order decides the result, and
 * each chosen text is passed through `appLocalized`.
 */
package cn.lormenia.datarecovery.ui.auth

import cn.lormenia.datarecovery.core.language.appLocalized
import java.util.Locale

fun friendlySmsSendError(message: String?): String {
    // A null message becomes empty after `orEmpty`, so it reaches the blank branch and gets the
    // default failure text.
    val raw = message.orEmpty().trim()
    // `Locale.ROOT` keeps lowercasing independent of the device language, so keywords such as
    // "timeout" still match in every locale.
    val lower = raw.lowercase(Locale.ROOT)
    return when {
        raw.isBlank() -> appLocalized("验证码发送失败")
        // The network check runs before the Chinese markers, so a message containing both
        // "timeout" and "手机号" yields the network message.
        lower.contains("network") || lower.contains("timeout") ||
            lower.contains("unable to resolve") || lower.contains("failed to connect") ->
            appLocalized("网络连接失败，请检查网络")
        raw.contains("发送频繁") -> appLocalized("发送频繁，请稍后再试")
        raw.contains("手机号") -> appLocalized("请输入正确的手机号码")
        raw.contains("服务异常") -> appLocalized("服务异常，请稍后重试")
        raw.contains("短信配置缺失") || raw.contains("短信发送失败") ||
            raw.contains("验证码发送失败") || raw.contains("响应为空") ||
            lower.contains("service unavailable") -> appLocalized("验证码发送失败")
        else -> appLocalized(raw)
    }
}

fun friendlySmsLoginError(message: String?): String {
    val raw = message.orEmpty().trim()
    val lower = raw.lowercase(Locale.ROOT)
    return when {
        raw.isBlank() -> appLocalized("登录失败，请稍后重试")
        lower.contains("network") || lower.contains("timeout") ||
            lower.contains("unable to resolve") || lower.contains("failed to connect") ->
            appLocalized("网络连接失败，请检查网络")
        // "验证码格式错误" does not contain "验证码错误", because "格式" sits between the two parts. Format
        // errors therefore skip this branch and reach the next one.
        raw.contains("验证码错误或已过期") || raw.contains("验证码已过期") || raw.contains("验证码错误") ->
            appLocalized("验证码错误或已过期")
        raw.contains("验证码格式错误") -> appLocalized("请输入正确的验证码")
        raw.contains("手机号") -> appLocalized("请输入正确的手机号码")
        raw.contains("服务异常") -> appLocalized("服务异常，请稍后重试")
        raw.contains("登录响应为空") || raw.contains("登录成功但缺少 Token") ||
            raw.contains("响应为空") || raw.contains("登录失败") ||
            lower.contains("service unavailable") -> appLocalized("登录失败，请稍后重试")
        else -> appLocalized(raw)
    }
}

fun friendlyPhoneBindingError(message: String?): String {
    val raw = message.orEmpty().trim()
    val lower = raw.lowercase(Locale.ROOT)
    return when {
        raw.isBlank() -> appLocalized("操作失败，请重试")
        lower.contains("network") || lower.contains("timeout") ||
            lower.contains("unable to resolve") || lower.contains("failed to connect") ->
            appLocalized("网络连接失败，请检查网络")
        // Any text mentioning "验证码" stops here, even if it also names the old phone number checked
        // on the next line.
        raw.contains("验证码") -> appLocalized("验证码错误或已过期")
        raw.contains("旧手机号") -> appLocalized("旧手机号输入错误")
        // "已被使用" alone covers the first marker; the full list is still checked left to right.
        raw.contains("账号已被使用") || raw.contains("此账号已使用") ||
            raw.contains("已被使用") || raw.contains("已被其他账号") -> appLocalized("此账号已使用，请重试")
        raw.contains("新手机号格式") -> appLocalized("请输入正确的新手机号")
        raw.contains("服务异常") || raw.contains("响应为空") ||
            lower.contains("service unavailable") -> appLocalized("操作失败，请重试")
        // Phone-number messages not caught above are shown as given, the same as the `else`
        // branch.
        raw.contains("手机号") -> appLocalized(raw)
        else -> appLocalized(raw)
    }
}

/**
 * Unlike the other three functions, the final `else` returns a generic failure text, so raw WeChat
 * or server text is never shown.
 */
fun friendlyWeChatLoginError(message: String?): String {
    val raw = message.orEmpty().trim()
    val lower = raw.lowercase(Locale.ROOT)
    return when {
        raw.isBlank() -> appLocalized("微信登录失败，请稍后重试")
        lower.contains("network") || lower.contains("timeout") ||
            lower.contains("unable to resolve") || lower.contains("failed to connect") ->
            appLocalized("网络连接失败，请检查网络")
        raw.contains("请先安装微信") || lower.contains("not installed") ->
            appLocalized("请先安装微信后再使用微信登录")
        raw.contains("上一笔微信登录未完成") || raw.contains("正在处理中") ->
            appLocalized("微信登录正在处理中，请稍后")
        raw.contains("无法调起微信登录") || raw.contains("无法打开微信") ||
            lower.contains("send failed") || lower.contains("unable to send") ->
            appLocalized("当前无法打开微信登录，请稍后再试")
        // The broad "取消"/"cancel" check comes after the install, busy and launch checks, so those
        // take priority over it.
        raw.contains("已取消微信登录") || raw.contains("取消") ||
            lower.contains("cancel") -> appLocalized("已取消微信登录")
        raw.contains("微信授权被拒绝") || raw.contains("微信授权失败") ||
            raw.contains("拒绝") || lower.contains("auth denied") ||
            lower.contains("authentication failed") || lower.contains("invalid code") ->
            appLocalized("微信授权失败，请重新授权")
        raw.contains("不支持") || lower.contains("unsupported") ||
            lower.contains("unsupport") -> appLocalized("当前微信版本不支持登录，请升级微信后重试")
        raw.contains("微信登录响应无效") || raw.contains("响应无效") ->
            appLocalized("微信登录响应无效")
        // Matches any message containing "state" in any letter case, for example "Invalid STATE".
        raw.contains("微信登录校验失败") || raw.contains("校验失败") ||
            lower.contains("state") -> appLocalized("微信登录校验失败，请重新登录")
        raw.contains("微信未返回授权码") || raw.contains("缺少微信授权码") ->
            appLocalized("微信未返回授权码，请重新登录")
        raw.contains("微信未返回用户标识") || lower.contains("openid") ->
            appLocalized("微信未返回用户标识，请重新登录")
        raw.contains("三方登录暂未开放") -> appLocalized("三方登录暂未开放，请使用手机号登录")
        raw.contains("账号已被封禁") -> appLocalized("账号已被封禁，请联系客服处理")
        raw.contains("账号已被注销") -> appLocalized("账号已被注销，请重新登录")
        // Messages naming the app id or secret keys map to a contact-support message instead of
        // exposing those names.
        raw.contains("微信登录未配置") || raw.contains("WECHAT_APP_ID") ||
            raw.contains("WECHAT_APP_SECRET") -> appLocalized("微信登录服务暂不可用，请联系客服处理")
        // These known server failures produce the same text as `else`; listing them keeps them
        // from being caught by later branches if any are added.
        raw.contains("微信服务器连接失败") || raw.contains("微信响应解析失败") ||
            raw.contains("微信用户信息解析失败") || raw.contains("获取微信用户信息失败") ||
            raw.contains("服务异常") || raw.contains("响应为空") ||
            raw.contains("微信登录成功但缺少 Token") || raw.contains("微信登录失败") ||
            lower.contains("service unavailable") -> appLocalized("微信登录失败，请稍后重试")
        else -> appLocalized("微信登录失败，请稍后重试")
    }
}

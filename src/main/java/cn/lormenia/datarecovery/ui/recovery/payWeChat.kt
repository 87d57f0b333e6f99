/*
 * Suspends while the WeChat launcher pays with the given app-pay response and returns its result
 * unchanged; unlike the Alipay path, no activity is passed or checked.
 */
package cn.lormenia.datarecovery.ui.recovery

import cn.lormenia.datarecovery.core.payment.WeChatPaymentLauncher
import cn.lormenia.datarecovery.data.payment.WeChatAppPayResponse
import cn.lormenia.datarecovery.data.payment.WeChatPaymentResult

internal suspend fun payWeChat(
    launcher: WeChatPaymentLauncher,
    response: WeChatAppPayResponse
): WeChatPaymentResult {
    return launcher.pay(response)
}

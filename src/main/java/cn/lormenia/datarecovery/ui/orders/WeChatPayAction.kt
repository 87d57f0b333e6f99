/*
 * Suspends on the WeChat launcher with the app-pay response and returns its result unchanged;
 * unlike the Alipay action, it needs no activity.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.core.payment.WeChatPaymentLauncher
import cn.lormenia.datarecovery.data.payment.WeChatAppPayResponse
import cn.lormenia.datarecovery.data.payment.WeChatPaymentResult

internal class WeChatPayAction(
    private val launcher: WeChatPaymentLauncher,
) {
    suspend operator fun invoke(response: WeChatAppPayResponse): WeChatPaymentResult {
        return launcher.pay(response)
    }
}

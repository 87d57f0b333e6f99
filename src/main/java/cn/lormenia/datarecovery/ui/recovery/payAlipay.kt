/*
 * Requires a current activity before the Alipay launcher is called with the order string, then
 * returns its result.
 */
package cn.lormenia.datarecovery.ui.recovery

import android.app.Activity
import cn.lormenia.datarecovery.core.payment.AlipayPaymentLauncher
import cn.lormenia.datarecovery.data.payment.AlipayPaymentResult

internal suspend fun payAlipay(
    launcher: AlipayPaymentLauncher,
    activity: Activity?,
    orderInfo: String
): AlipayPaymentResult {
    // A null activity throws IllegalStateException here, so the launcher is never called.
    activity ?: error("无法获取当前页面，无法调起支付宝支付")
    return launcher.pay(activity, orderInfo)
}

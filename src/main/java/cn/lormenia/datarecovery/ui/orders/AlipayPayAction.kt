/*
 * Runs an Alipay payment through the launcher, using the activity captured at construction.
 */
package cn.lormenia.datarecovery.ui.orders

import android.app.Activity
import cn.lormenia.datarecovery.core.payment.AlipayPaymentLauncher
import cn.lormenia.datarecovery.data.payment.AlipayPaymentResult

internal class AlipayPayAction(
    private val launcher: AlipayPaymentLauncher,
    private val activity: Activity?,
) {
    suspend operator fun invoke(payInfo: String): AlipayPaymentResult {
        // A null activity throws IllegalArgumentException here, before the launcher is called.
        return launcher.pay(requireNotNull(activity), payInfo)
    }
}

/*
 * Runs an Alipay payment for an order string and turns the SDK's raw answer into an
 * AlipayPaymentResult.
 */
package cn.lormenia.datarecovery.core.payment

import android.app.Activity
import cn.lormenia.datarecovery.data.payment.AlipayPaymentResult
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AlipayPaymentLauncher {
    /** payV2 blocks until the Alipay app answers, so it runs off the main thread. */
    suspend fun pay(activity: Activity, orderInfo: String): AlipayPaymentResult = withContext(Dispatchers.IO) {
        // This returns only once payV2 answers, so the caller's coroutine stays suspended for the
        // whole payment.
        AlipayPaymentResult.from(PayTask(activity).payV2(orderInfo, true))
    }
}

/*
 * Starts a WeChat app payment from a server-issued order and suspends until its result arrives. A
 * deferred is obtained from WeChatPaymentCallbackRegistry.prepare before the PayReq is sent, and a
 * rejected send completes it through finish with WECHAT_SEND_FAILED instead of leaving it waiting.
 */
package cn.lormenia.datarecovery.core.payment

import android.content.Context
import cn.lormenia.datarecovery.data.payment.WeChatAppPayResponse
import cn.lormenia.datarecovery.data.payment.WeChatPaymentResult
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class WeChatPaymentLauncher(
    private val context: Context
) {
    suspend fun pay(response: WeChatAppPayResponse): WeChatPaymentResult {
        // A missing appId fails with IllegalArgumentException before any SDK call.
        val appId = requireNotNull(response.appId)
        val wxapi = WXAPIFactory.createWXAPI(context.applicationContext, appId, true)
        // Throws IllegalStateException before anything is registered.
        if (!wxapi.isWXAppInstalled) {
            throw IllegalStateException("请先安装微信后再支付")
        }

        val deferred = WeChatPaymentCallbackRegistry.prepare(wxapi, appId)
        val request = PayReq().apply {
            this.appId = appId
            partnerId = requireNotNull(response.partnerId)
            prepayId = requireNotNull(response.prepayId)
            packageValue = requireNotNull(response.packageValue)
            nonceStr = requireNotNull(response.nonceStr)
            timeStamp = requireNotNull(response.timestamp)
            sign = requireNotNull(response.sign)
        }
        if (!wxapi.sendReq(request)) {
            WeChatPaymentCallbackRegistry.finish(
                WeChatPaymentResult(
                    errCode = WECHAT_SEND_FAILED,
                    errStr = "无法调起微信支付"
                )
            )
        }
        // Waits at most 120,000 ms; on timeout the registry entry is cleared only if it is still
        // this deferred, then the timeout is rethrown.
        return try {
            withTimeout(WECHAT_PAY_TIMEOUT_MS) { deferred.await() }
        } catch (error: TimeoutCancellationException) {
            WeChatPaymentCallbackRegistry.clearIfCurrent(deferred)
            throw error
        }
    }

    private companion object {
        const val WECHAT_PAY_TIMEOUT_MS = 120_000L
        const val WECHAT_SEND_FAILED = -1
    }
}

/*
 * Carries a WeChat payment result from the callback side back to the coroutine that started it.
 * prepare registers the app, keeps the api and hands out a fresh deferred; handleIntent routes
 * incoming intents through that api; finish completes the deferred and drops both. clearIfCurrent
 * drops them only if no newer payment has replaced the caller's own.
 */
package cn.lormenia.datarecovery.core.payment

import android.content.Intent
import cn.lormenia.datarecovery.data.payment.WeChatPaymentResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.coroutines.CompletableDeferred

/**
 * Holds at most one pending WeChat payment, the way WeChatAuthCallbackRegistry holds a login.
 */
object WeChatPaymentCallbackRegistry {
    private var pending: CompletableDeferred<WeChatPaymentResult>? = null

    private var api: IWXAPI? = null

    @Synchronized
    fun prepare(api: IWXAPI, appId: String): CompletableDeferred<WeChatPaymentResult> {
        this.api = api
        api.registerApp(appId)
        // A second payment settles the earlier caller with errCode -1, so that caller does not
        // wait forever.
        pending?.complete(WeChatPaymentResult(errCode = -1, errStr = "上一笔微信支付未完成，已重新发起"))
        return CompletableDeferred<WeChatPaymentResult>().also { pending = it }
    }

    @Synchronized
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean =
        api?.handleIntent(intent, handler) == true

    @Synchronized
    fun finish(resp: BaseResp?) {
        // Responses that are not pay responses are ignored and leave the pending payment open.
        if (resp == null || resp.type != ConstantsAPI.COMMAND_PAY_BY_WX) return
        finish(WeChatPaymentResult(errCode = resp.errCode, errStr = resp.errStr))
    }

    @Synchronized
    fun finish(result: WeChatPaymentResult) {
        pending?.complete(result)
        clear()
    }

    @Synchronized
    fun clearIfCurrent(deferred: CompletableDeferred<WeChatPaymentResult>) {
        // The identity check keeps an older caller from wiping a newer payment's deferred.
        if (pending === deferred) clear()
    }

    private fun clear() {
        pending = null
        api = null
    }
}

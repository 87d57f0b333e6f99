/*
 * Receives WeChat SDK intents for payment, passes them to WeChatPaymentCallbackRegistry and closes
 * itself. It closes at once when the registry does not take the intent, or after the payment
 * response has been delivered.
 */
package cn.lormenia.datarecovery.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import cn.lormenia.datarecovery.core.payment.WeChatPaymentCallbackRegistry
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信支付回调入口：把微信返回的支付结果交给 WeChatPaymentCallbackRegistry，然后关闭。
 */
class WXPayEntryActivity : ComponentActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent current for a reused instance, so later reads see the new
        // payment callback.
        setIntent(intent)
        handle(intent)
    }

    // With no payment pending (or an intent not from WeChat) there is nothing to hand on.
    private fun handle(intent: Intent) {
        if (!WeChatPaymentCallbackRegistry.handleIntent(intent, this)) finish()
    }

    /**
     * Requests started from WeChat are not handled here; the activity only closes.
     */
    override fun onReq(req: BaseReq?) = finish()

    override fun onResp(resp: BaseResp?) {
        WeChatPaymentCallbackRegistry.finish(resp)
        finish()
    }
}

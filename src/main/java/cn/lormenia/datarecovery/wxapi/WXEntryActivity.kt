/*
 * Receives WeChat SDK intents for login, passes them to WeChatAuthCallbackRegistry and closes
 * itself. It closes at once when the registry does not take the intent, or after the response has
 * been delivered.
 */
package cn.lormenia.datarecovery.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import cn.lormenia.datarecovery.core.auth.WeChatAuthCallbackRegistry
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信登录回调入口：把微信返回的结果交给 WeChatAuthCallbackRegistry，然后关闭。
 */
class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent current for a reused instance, so later reads see the new
        // callback.
        setIntent(intent)
        handle(intent)
    }

    // With no login pending (or an intent not from WeChat) there is nothing to hand on.
    private fun handle(intent: Intent) {
        if (!WeChatAuthCallbackRegistry.handleIntent(intent, this)) finish()
    }

    /**
     * Requests started from WeChat are not handled here; the activity only closes.
     */
    override fun onReq(req: BaseReq?) = finish()

    override fun onResp(resp: BaseResp?) {
        WeChatAuthCallbackRegistry.finish(resp)
        finish()
    }
}

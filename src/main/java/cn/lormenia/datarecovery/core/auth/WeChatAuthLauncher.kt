/*
 * Starts one WeChat login and suspends until WeChatAuthCallbackRegistry delivers the authorization
 * code. Failures surface as WeChatAuthException or as a timeout. The registry is prepared before
 * sendReq, so a fast callback always finds its deferred and expected state.
 */
package cn.lormenia.datarecovery.core.auth

import android.content.Context
import cn.lormenia.datarecovery.core.config.AppConfig
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import java.util.UUID

class WeChatAuthLauncher(private val context: Context) {

    /**
     * 拉起微信授权并等待回调返回的授权码；超时后清理当前等待。
     */
    suspend fun requestAuthCode(): String {
        val api = WXAPIFactory.createWXAPI(
            context.applicationContext,
            AppConfig.WECHAT_APP_ID,
            true
        )
        if (!api.isWXAppInstalled) {
            throw WeChatAuthException("请先安装微信后再使用微信登录")
        }

        // A random UUID with its dashes removed gives 32 hex characters; the registry checks the
        // response state against it.
        val state = UUID.randomUUID().toString().replace("-", "")
        val deferred = WeChatAuthCallbackRegistry.prepare(api, AppConfig.WECHAT_APP_ID, state)
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            this.state = state
        }
        // On failure the deferred has already been failed, so the await below throws at once
        // rather than waiting out the timeout.
        if (!api.sendReq(req)) {
            WeChatAuthCallbackRegistry.finishWithError(
                WeChatAuthException("无法调起微信登录，请稍后重试")
            )
        }
        return try {
            withTimeout(WECHAT_AUTH_TIMEOUT_MS) { deferred.await() }
        } catch (e: TimeoutCancellationException) {
            // Rethrown after cleanup; the limit is 120_000 ms, or two minutes.
            WeChatAuthCallbackRegistry.clearIfCurrent(deferred)
            throw e
        }
    }

    private companion object {
        const val WECHAT_AUTH_TIMEOUT_MS = 120_000L
    }
}

/*
 * Tracks one pending WeChat login at a time and turns the SDK's callback into a result for a
 * suspended caller. prepare stores the SDK handle and the expected state, and hands out a fresh
 * deferred. Incoming intents go through handleIntent, and the SDK's responses go to finish, which
 * completes or fails that deferred and then resets all three fields. prepare must run first; until
 * then, and after any reset, handleIntent returns false. Every public method is synchronized on
 * the object, so the callback thread and the waiting caller see consistent state.
 */
package cn.lormenia.datarecovery.core.auth

import android.content.Intent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.coroutines.CompletableDeferred

object WeChatAuthCallbackRegistry {
    private const val WECHAT_ERR_OK = 0
    private const val WECHAT_ERR_AUTH_DENIED = -4
    private const val WECHAT_ERR_USER_CANCEL = -2
    private const val WECHAT_ERR_UNSUPPORT = -5

    /**
     * Deferred handed to the caller of prepare; it is null when no login is pending.
     */
    private var pendingCode: CompletableDeferred<String>? = null

    private var expectedState: String? = null

    private var api: IWXAPI? = null

    /**
     * Calling prepare again replaces the pending login, which is why any earlier deferred is
     * failed before the new one is stored.
     */
    @Synchronized
    fun prepare(
        api: IWXAPI,
        appId: String,
        state: String
    ): CompletableDeferred<String> {
        this.api = api
        this.expectedState = state
        api.registerApp(appId)
        // The earlier waiter gets an error right away instead of hanging until its own timeout.
        pendingCode?.completeExceptionally(
            WeChatAuthException("上一笔微信登录未完成，已重新发起")
        )
        return CompletableDeferred<String>().also { deferred ->
            pendingCode = deferred
        }
    }

    @Synchronized
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean {
        // Yields false when nothing is prepared, because clear sets api to null.
        return api?.handleIntent(intent, handler) == true
    }

    @Synchronized
    fun finish(resp: BaseResp?) {
        // Null or non-auth responses are ignored and leave the pending login untouched.
        if (resp == null || resp.type != ConstantsAPI.COMMAND_SENDAUTH) return

        when (resp.errCode) {
            WECHAT_ERR_OK -> finishWithCode(resp)
            WECHAT_ERR_USER_CANCEL -> finishWithError(
                WeChatAuthException("已取消微信登录", isUserCancelled = true)
            )
            WECHAT_ERR_AUTH_DENIED -> finishWithError(
                WeChatAuthException("微信授权被拒绝", isUserCancelled = false)
            )
            WECHAT_ERR_UNSUPPORT -> finishWithError(
                WeChatAuthException("当前微信版本不支持登录，请升级微信后重试", isUserCancelled = false)
            )
            else -> finishWithError(
                WeChatAuthException(
                    resp.errStr?.takeIf { it.isNotBlank() }
                        ?: "微信登录失败（错误码 ${resp.errCode}），请稍后重试"
                )
            )
        }
    }

    @Synchronized
    fun finishWithError(error: Throwable) {
        pendingCode?.completeExceptionally(error)
        clear()
    }

    @Synchronized
    fun clearIfCurrent(code: CompletableDeferred<String>) {
        // The identity check lets a timed-out request clean up only its own login and not wipe a
        // newer one started by a later prepare.
        if (pendingCode === code) clear()
    }

    private fun finishWithCode(resp: BaseResp) {
        val authResp = resp as? SendAuth.Resp
        if (authResp == null) {
            finishWithError(WeChatAuthException("微信登录响应无效", isUserCancelled = false))
            return
        }
        // A state that differs from the value given to prepare means the response does not belong
        // to the current request.
        if (authResp.state != expectedState) {
            finishWithError(WeChatAuthException("微信登录校验失败，请重新登录", isUserCancelled = false))
            return
        }
        val code = authResp.code.takeIf { !it.isNullOrBlank() }
        if (code == null) {
            finishWithError(WeChatAuthException("微信未返回授权码，请重新登录", isUserCancelled = false))
            return
        }
        pendingCode?.complete(code)
        clear()
    }

    private fun clear() {
        pendingCode = null
        expectedState = null
        api = null
    }
}

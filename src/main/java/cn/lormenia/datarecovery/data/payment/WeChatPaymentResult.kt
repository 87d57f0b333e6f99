/*
 * Wraps a WeChat payment result code and derives success, cancel and failure-message views from
 * it.
 */
package cn.lormenia.datarecovery.data.payment

data class WeChatPaymentResult(
    val errCode: Int,
    val errStr: String? = null
) {
    val isSuccess: Boolean
        get() = errCode == WECHAT_ERR_OK

    val isCancelled: Boolean
        get() = errCode == WECHAT_ERR_USER_CANCEL

    val failureMessage: String
        get() = errStr?.takeIf { it.isNotBlank() } ?: "微信支付失败($errCode)"

    companion object {
        const val WECHAT_ERR_OK = 0
        const val WECHAT_ERR_USER_CANCEL = -2
    }
}

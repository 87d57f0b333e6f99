/*
 * Holds seven WeChat app-pay parameters; validate() checks that all of them are present and
 * returns the same instance, so calls can be chained.
 */
package cn.lormenia.datarecovery.data.payment

data class WeChatAppPayResponse(
    val appId: String? = null,
    val partnerId: String? = null,
    val prepayId: String? = null,
    val packageValue: String? = null,
    val nonceStr: String? = null,
    val timestamp: String? = null,
    val sign: String? = null
) {
    fun validate(): WeChatAppPayResponse {
        // Checks run in field order, so the first null or blank field throws
        // IllegalArgumentException with its own message, and later fields go unchecked.
        require(!appId.isNullOrBlank()) { "微信 AppID 为空" }
        require(!partnerId.isNullOrBlank()) { "微信商户号为空" }
        require(!prepayId.isNullOrBlank()) { "微信预支付单为空" }
        require(!packageValue.isNullOrBlank()) { "微信 packageValue 为空" }
        require(!nonceStr.isNullOrBlank()) { "微信随机串为空" }
        require(!timestamp.isNullOrBlank()) { "微信时间戳为空" }
        require(!sign.isNullOrBlank()) { "微信签名为空" }
        return this
    }
}

/*
 * Payment method entry whose channelKey normalizes channel, e.g. " WeChat " to "wechat".
 */
package cn.lormenia.datarecovery.data.payment

data class PaymentMethodDto(
    val channel: String? = null,
    val sandbox: Boolean? = null
) {
    val channelKey: String
        get() = channel.orEmpty().trim().lowercase()
}

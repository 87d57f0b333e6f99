/*
 * Lists the four payment actions; each ties a method key and a channel key to its shown title and
 * subtitle.
 */
package cn.lormenia.datarecovery.data.payment

enum class PaymentAction(
    val methodKey: String,
    val channelKey: String,
    val title: String,
    val subtitle: String
) {
    /**
     * Two actions share each channel key, wechat or alipay, and only the method key tells them
     * apart.
     */
    WeChatNative(
        methodKey = "wechat_native",
        channelKey = "wechat",
        title = "微信扫码",
        subtitle = "生成微信支付二维码"
    ),
    WeChatApp(
        methodKey = "wechat_app",
        channelKey = "wechat",
        title = "微信支付",
        subtitle = "跳转微信完成支付"
    ),
    AlipayApp(
        methodKey = "alipay_app",
        channelKey = "alipay",
        title = "支付宝支付",
        subtitle = "跳转支付宝完成支付"
    ),
    AlipayQRCode(
        methodKey = "alipay_qrcode",
        channelKey = "alipay",
        title = "支付宝扫码",
        subtitle = "生成支付宝支付二维码"
    )
}

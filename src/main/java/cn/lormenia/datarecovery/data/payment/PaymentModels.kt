/*
 * Maps server payment methods to the offered actions, always ordered WeChat app, WeChat native,
 * Alipay app, Alipay QR code.
 */
package cn.lormenia.datarecovery.data.payment

fun List<PaymentMethodDto>.toAvailablePaymentActions(): List<PaymentAction> {
    val channels = map { it.channelKey }.toSet()
    return buildList {
        if (channels.contains("wechat") || channels.contains("wechat_app")) add(PaymentAction.WeChatApp)
        if (channels.contains("wechat") || channels.contains("wechat_native")) add(PaymentAction.WeChatNative)

        // A bare alipay channel enables both Alipay actions only when neither narrow key is
        // present; e.g. alipay with alipay_app yields only AlipayApp.
        val hasNarrowAlipayMethod = channels.contains("alipay_app") || channels.contains("alipay_qrcode")
        if (channels.contains("alipay_app") || (!hasNarrowAlipayMethod && channels.contains("alipay"))) {
            add(PaymentAction.AlipayApp)
        }
        if (channels.contains("alipay_qrcode") || (!hasNarrowAlipayMethod && channels.contains("alipay"))) {
            add(PaymentAction.AlipayQRCode)
        }
    }
}

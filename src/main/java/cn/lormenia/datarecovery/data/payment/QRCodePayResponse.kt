/*
 * Holds QR payment content, which may come in either of two fields.
 */
package cn.lormenia.datarecovery.data.payment

data class QRCodePayResponse(
    val qrCode: String? = null,
    val codeUrl: String? = null
) {
    fun requireQRCode(): String {
        // A null or blank qrCode falls back to codeUrl; if both are null or blank, it throws
        // IllegalStateException.
        return qrCode?.takeIf { it.isNotBlank() }
            ?: codeUrl?.takeIf { it.isNotBlank() }
            ?: error("支付二维码内容为空")
    }
}

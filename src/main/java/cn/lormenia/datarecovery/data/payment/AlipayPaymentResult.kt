/*
 * Wraps an Alipay payment result map and sorts its status code into success, cancelled or
 * processing, with any other code matching none of these flags.
 */
package cn.lormenia.datarecovery.data.payment

data class AlipayPaymentResult(
    val resultStatus: String,
    val memo: String,
    val result: String
) {
    val isSuccess: Boolean
        get() = resultStatus == ALIPAY_STATUS_SUCCESS

    val isCancelled: Boolean
        get() = resultStatus == ALIPAY_STATUS_CANCELLED

    val isProcessing: Boolean
        get() = resultStatus == ALIPAY_STATUS_PROCESSING ||
            resultStatus == ALIPAY_STATUS_NETWORK_PROCESSING

    /**
     * A blank memo falls back to fixed text that ends with the status in parentheses, e.g. status
     * 4000 gives "…(4000)".
     */
    val failureMessage: String
        get() = memo.takeIf { it.isNotBlank() } ?: "支付宝支付失败($resultStatus)"

    companion object {
        private const val ALIPAY_STATUS_SUCCESS = "9000"
        private const val ALIPAY_STATUS_PROCESSING = "8000"
        private const val ALIPAY_STATUS_NETWORK_PROCESSING = "6004"
        private const val ALIPAY_STATUS_CANCELLED = "6001"

        /**
         * A null map or missing keys become empty strings, so the status then matches no flag.
         */
        fun from(raw: Map<String, String>?): AlipayPaymentResult = AlipayPaymentResult(
            resultStatus = raw?.get("resultStatus").orEmpty(),
            memo = raw?.get("memo").orEmpty(),
            result = raw?.get("result").orEmpty()
        )
    }
}

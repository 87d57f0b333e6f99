/*
 * Carries the nullable order string returned by createAlipayAppPay.
 */
package cn.lormenia.datarecovery.data.payment

data class AlipayAppPayResponse(
    val orderString: String? = null
)

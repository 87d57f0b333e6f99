/*
 * Request body for creating an order; every field is an optional string, so callers set only the
 * ones they know and leave the rest null.
 */
package cn.lormenia.datarecovery.data.order

data class CreateOrderRequest(
    val planType: String? = null,
    val guestId: String? = null,
    val oceanengineClickid: String? = null,
    val projectId: String? = null,
    val planId: String? = null,
    val kind: String? = null,
    val title: String? = null,
    val type: String? = null,
    val lossTime: String? = null,
    val deviceModel: String? = null,
    val usedAlready: String? = null,
    val channelSource: String? = null,
    val contactPhone: String? = null,
)

/*
 * Summary of the order linked to a service request, with every field nullable.
 */
package cn.lormenia.datarecovery.data.order

data class ServiceRequestOrderDto(
    val id: String? = null,
    val orderNo: String? = null,
    val title: String? = null,
    val price: Double? = null,
    val status: String? = null,
    val refundStatus: String? = null,
)

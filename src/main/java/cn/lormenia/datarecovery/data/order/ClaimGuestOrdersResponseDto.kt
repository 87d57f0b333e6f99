/*
 * Reply holding a claimed count, order ids and order items, each possibly null.
 */
package cn.lormenia.datarecovery.data.order

data class ClaimGuestOrdersResponseDto(
    val claimedCount: Int? = null,
    val orderIds: List<String>? = null,
    val items: List<OrderItemDto>? = null,
)

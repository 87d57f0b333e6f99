/*
 * Holds one page of orders, and every field is nullable, so each must be checked.
 */
package cn.lormenia.datarecovery.data.order

data class PaginatedOrderDataDto(
    val items: List<OrderItemDto>? = null,
    val total: Int? = null,
    val page: Int? = null,
    val pageSize: Int? = null,
    val totalPages: Int? = null
)

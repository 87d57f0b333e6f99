/*
 * Immutable screen state for the order picker; it starts as loading, with no orders or messages.
 */
package cn.lormenia.datarecovery.ui.customer

import cn.lormenia.datarecovery.data.order.OrderItemDto

data class QiyuOrderPickerUiState(
    val isLoading: Boolean = true,
    val orders: List<OrderItemDto> = emptyList(),
    val errorMessage: String? = null,
    val actionMessage: String? = null,
)

/*
 * Forwards any order it receives to the view model's openPaymentSheet, as a one-argument function.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal class OpenPaymentSheetAction(
    private val viewModel: OrdersViewModel,
) : (OrderItemDto) -> Unit {
    override fun invoke(order: OrderItemDto) {
        viewModel.openPaymentSheet(order)
    }
}

/*
 * Forwards each order it receives to the view model's requestDeleteOrder, as a one-argument
 * function.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal class RequestDeleteOrderAction(
    private val viewModel: OrdersViewModel,
) : (OrderItemDto) -> Unit {
    override fun invoke(order: OrderItemDto) {
        viewModel.requestDeleteOrder(order)
    }
}

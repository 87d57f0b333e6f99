/*
 * Binds one order to the delete callback, so each no-argument invoke passes that same order.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal class DeleteOrderAction(
    private val onDeleteOrder: (OrderItemDto) -> Unit,
    private val order: OrderItemDto,
) : () -> Unit {
    override fun invoke() {
        onDeleteOrder(order)
    }
}

/*
 * Binds one order to the cancel callback, so each no-argument invoke passes that same order.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal class CancelOrderAction(
    private val onCancelOrder: (OrderItemDto) -> Unit,
    private val order: OrderItemDto,
) : () -> Unit {
    override fun invoke() {
        onCancelOrder(order)
    }
}

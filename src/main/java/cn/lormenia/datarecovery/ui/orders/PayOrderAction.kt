/*
 * Binds one order to the pay callback, so each no-argument invoke passes that same order.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal class PayOrderAction(
    private val onPayOrder: (OrderItemDto) -> Unit,
    private val order: OrderItemDto,
) : () -> Unit {
    override fun invoke() {
        onPayOrder(order)
    }
}

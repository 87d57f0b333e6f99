/*
 * Binds one order to the after-sale callback, so each no-argument invoke forwards that same order.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal class AfterSaleAction(
    private val onOpenAfterSale: (OrderItemDto) -> Unit,
    private val order: OrderItemDto,
) : () -> Unit {
    override fun invoke() {
        onOpenAfterSale(order)
    }
}

/*
 * Binds one order to the view-detail callback, so each no-argument invoke forwards that order.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal class ViewDetailAction(
    private val onViewDetail: (OrderItemDto) -> Unit,
    private val order: OrderItemDto,
) : () -> Unit {
    override fun invoke() {
        onViewDetail(order)
    }
}

/*
 * Binds one order to the usage-guide callback, so each no-argument invoke forwards that order.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal class UsageGuideAction(
    private val onUsageGuide: (OrderItemDto) -> Unit,
    private val order: OrderItemDto,
) : () -> Unit {
    override fun invoke() {
        onUsageGuide(order)
    }
}

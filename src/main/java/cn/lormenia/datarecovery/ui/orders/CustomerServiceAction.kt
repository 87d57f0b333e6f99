/*
 * Binds one order to the customer-service callback, so each no-argument invoke forwards that
 * order.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal class CustomerServiceAction(
    private val onCustomerService: (OrderItemDto) -> Unit,
    private val order: OrderItemDto,
) : () -> Unit {
    override fun invoke() {
        onCustomerService(order)
    }
}

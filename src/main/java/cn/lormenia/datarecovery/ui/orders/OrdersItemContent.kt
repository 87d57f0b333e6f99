/*
 * Adds one lazy-list row per order, each drawing an OrderCard with its seven actions bound to that
 * row's order. The handlers passed in take the order as an argument, and each row wraps them in
 * remembered no-argument lambdas.
 */
package cn.lormenia.datarecovery.ui.orders

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal fun LazyListScope.ordersItemContent(
    items: List<OrderItemDto>,
    onCancelOrder: (OrderItemDto) -> Unit,
    onViewDetail: (OrderItemDto) -> Unit,
    onPayOrder: (OrderItemDto) -> Unit,
    onOpenAfterSale: (OrderItemDto) -> Unit,
    onUsageGuide: (OrderItemDto) -> Unit,
    onCustomerService: (OrderItemDto) -> Unit,
    onDeleteOrder: (OrderItemDto) -> Unit
) {
    // No key is passed, so rows are identified by position, and the order in the remember keys
    // rebuilds a row's lambdas when a different order lands at that position.
    items(items) { order ->
        val cancelOrder = remember(onCancelOrder, order) { { onCancelOrder(order) } }
        val viewDetail = remember(onViewDetail, order) { { onViewDetail(order) } }
        val payOrder = remember(onPayOrder, order) { { onPayOrder(order) } }
        val openAfterSale = remember(onOpenAfterSale, order) { { onOpenAfterSale(order) } }
        val usageGuide = remember(onUsageGuide, order) { { onUsageGuide(order) } }
        val customerService = remember(onCustomerService, order) { { onCustomerService(order) } }
        val deleteOrder = remember(onDeleteOrder, order) { { onDeleteOrder(order) } }
        OrderCard(
            order = order,
            onCancelOrder = cancelOrder,
            onViewDetail = viewDetail,
            onPayOrder = payOrder,
            onOpenAfterSale = openAfterSale,
            onUsageGuide = usageGuide,
            onCustomerService = customerService,
            onDeleteOrder = deleteOrder
        )
    }
}

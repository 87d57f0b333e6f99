/*
 * Orders screen destinations: the list, complaints, or the detail of one order.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal sealed interface OrdersRoute {
    object List : OrdersRoute
    object Complaints : OrdersRoute
    data class Detail(val order: OrderItemDto) : OrdersRoute
}

/*
 * Holds the order being bound to a phone, with its optional authorization and credential, and the
 * binding mode.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.order.OrderItemDto

internal data class OrdersPhoneBindingState(
    val order: OrderItemDto,
    val authorization: String?,
    val credential: OrderAccessCredential?,
    val mode: OrderPhoneBindingMode,
)

/*
 * Bundles an order with its binding mode and optional authorization and access credential as one
 * value.
 */
package cn.lormenia.datarecovery.ui.recovery

import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.ui.orders.OrderPhoneBindingMode

/**
 * As a data class, equality and copy() cover all four fields.
 */
data class RecoveryPhoneBindingState(
    val order: OrderItemDto,
    val authorization: String?,
    val credential: OrderAccessCredential?,
    val mode: OrderPhoneBindingMode,
)

/*
 * Immutable value pairing an order with optional authorization, an optional access credential and
 * a binding mode.
 */
package cn.lormenia.datarecovery.ui.profile

import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.order.OrderItemDto

data class MemberPhoneBindingState(
    val order: OrderItemDto,
    val authorization: String?,
    val credential: OrderAccessCredential?,
    val mode: MemberPhoneBindingMode,
)

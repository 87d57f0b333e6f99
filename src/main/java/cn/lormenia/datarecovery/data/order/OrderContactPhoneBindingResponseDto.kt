package cn.lormenia.datarecovery.data.order

import cn.lormenia.datarecovery.data.auth.SmsLoginResponseDto

/**
 * 通过订单绑定手机号后的响应，可附带登录信息。
 */
data class OrderContactPhoneBindingResponseDto(
    val order: OrderItemDto? = null,
    val auth: SmsLoginResponseDto? = null
)

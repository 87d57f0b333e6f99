package cn.lormenia.datarecovery.data.order

import cn.lormenia.datarecovery.data.auth.AuthDeviceInfoDto

/**
 * 订单联系电话验证码绑定请求。
 */
data class OrderContactPhoneRequest(
    val phone: String,
    val code: String,
    val guestId: String? = null,
    val orderAccessToken: String? = null,
    val autoLogin: Boolean? = null,
    val deviceInfo: AuthDeviceInfoDto? = null
)

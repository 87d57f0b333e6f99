/*
 * Pairs a phone and code with optional device info, null by default.
 */
package cn.lormenia.datarecovery.data.auth

data class SmsLoginRequest(
    val phone: String,
    val code: String,
    val deviceInfo: AuthDeviceInfoDto? = null
)

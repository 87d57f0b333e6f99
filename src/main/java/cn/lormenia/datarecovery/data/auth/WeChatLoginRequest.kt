/*
 * Holds a required code plus optional device info defaulting to null.
 */
package cn.lormenia.datarecovery.data.auth

data class WeChatLoginRequest(
    val code: String,
    val deviceInfo: AuthDeviceInfoDto? = null
)

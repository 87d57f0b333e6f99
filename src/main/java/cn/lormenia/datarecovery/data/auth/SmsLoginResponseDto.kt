/*
 * All four fields are nullable with null defaults, so any may be missing.
 */
package cn.lormenia.datarecovery.data.auth

data class SmsLoginResponseDto(
    val token: String? = null,
    val userId: String? = null,
    val user: AuthUserDto? = null,
    val isNewUser: Boolean? = null
)

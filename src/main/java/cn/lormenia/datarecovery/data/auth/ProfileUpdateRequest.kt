/*
 * Carries a required nickname and an avatar that defaults to null.
 */
package cn.lormenia.datarecovery.data.auth

data class ProfileUpdateRequest(
    val nickname: String,
    val avatar: String? = null
)

/*
 * Login token plus optional user id and phone, persisted by SessionManager.
 */
package cn.lormenia.datarecovery.core.session

data class AuthSession(
    val token: String,
    val userId: String?,
    val phone: String?
)

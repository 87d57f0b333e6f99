/*
 * Phone-change request: newPhone and code are required; oldPhone defaults to null.
 */
package cn.lormenia.datarecovery.data.auth

data class ChangePhoneRequest(
    val oldPhone: String? = null,
    val newPhone: String,
    val code: String,
)

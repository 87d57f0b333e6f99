/*
 * Wraps a single required phone string as its only field.
 */
package cn.lormenia.datarecovery.data.auth

data class SmsSendRequest(
    val phone: String
)

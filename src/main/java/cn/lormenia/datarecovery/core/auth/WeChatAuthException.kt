/*
 * Exception carrying a user-facing message, with a flag that marks a user cancellation.
 */
package cn.lormenia.datarecovery.core.auth

class WeChatAuthException(
    message: String,
    val isUserCancelled: Boolean = false
) : Exception(message)

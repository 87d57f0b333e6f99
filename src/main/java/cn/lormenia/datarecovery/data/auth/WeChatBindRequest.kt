/*
 * Request body with one field, a WeChat authorization code.
 */
package cn.lormenia.datarecovery.data.auth

data class WeChatBindRequest(
    val code: String,
)

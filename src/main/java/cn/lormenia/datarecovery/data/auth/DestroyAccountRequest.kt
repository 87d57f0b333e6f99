package cn.lormenia.datarecovery.data.auth

/** 注销账号请求：[disclaimerAccepted] 为是否接受声明，可附带短信 [code]。 */
data class DestroyAccountRequest(
    val disclaimerAccepted: Boolean,
    val code: String? = null,
)

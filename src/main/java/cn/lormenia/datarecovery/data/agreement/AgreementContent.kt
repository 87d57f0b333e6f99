package cn.lormenia.datarecovery.data.agreement

/**
 * 规范化后的协议内容：类型、标题、正文及可选的版本与更新时间。
 */
data class AgreementContent(
    val type: String,
    val title: String,
    val content: String,
    val version: String?,
    val updatedAt: String?,
)

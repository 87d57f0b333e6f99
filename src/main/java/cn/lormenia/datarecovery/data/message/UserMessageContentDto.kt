/*
 * Holds a message's content and derives display text with fallbacks.
 */
package cn.lormenia.datarecovery.data.message

data class UserMessageContentDto(
    val id: String? = null,
    val type: String? = null,
    val title: String? = null,
    val content: String? = null,
    val sentAt: String? = null
) {
    /**
     * Both values are trimmed first, and blank text falls back to a fixed default.
     */
    val displayTitle: String get() = title?.trim()?.takeIf { it.isNotEmpty() } ?: "消息通知"
    val displayContent: String get() = content?.trim()?.takeIf { it.isNotEmpty() } ?: "-"
}

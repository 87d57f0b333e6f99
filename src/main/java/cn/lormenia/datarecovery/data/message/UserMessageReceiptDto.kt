/*
 * Holds one message receipt and derives an id, an unread flag and a display time from its nullable
 * fields.
 */
package cn.lormenia.datarecovery.data.message

data class UserMessageReceiptDto(
    val receiptId: String? = null,
    val status: String? = null,
    val sentAt: String? = null,
    val readAt: String? = null,
    val message: UserMessageContentDto? = null,
) {
    /**
     * Blank ids count as missing, and the last fallback joins title and sentAt with a hyphen.
     */
    val stableId: String
        get() = receiptId?.takeIf { it.isNotBlank() }
            ?: message?.id?.takeIf { it.isNotBlank() }
            ?: "${message?.title.orEmpty()}-${sentAt.orEmpty()}"

    /**
     * A null status also counts as unread.
     */
    val isUnread: Boolean
        get() = status != "read"

    val displayTime: String?
        get() = (sentAt ?: message?.sentAt).messageDateText()
}

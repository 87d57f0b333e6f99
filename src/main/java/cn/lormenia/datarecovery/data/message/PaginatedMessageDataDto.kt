/*
 * Holds one page of message receipts; every field is nullable and defaults to null.
 */
package cn.lormenia.datarecovery.data.message

data class PaginatedMessageDataDto(
    val items: List<UserMessageReceiptDto>? = null,
    val total: Int? = null,
    val page: Int? = null,
    val pageSize: Int? = null,
    val totalPages: Int? = null
)

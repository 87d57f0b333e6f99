/*
 * Holds one help article from the server, with nullable fields and trimmed display getters that
 * turn null into an empty string.
 */
package cn.lormenia.datarecovery.data.help

data class HelpArticleDto(
    val id: String? = null,
    val categoryId: String? = null,
    val title: String? = null,
    val content: String? = null,
    val sortOrder: Int? = null,
    val enabled: Boolean? = null,
    val recommended: Boolean? = null,
) {
    // Falls back to "category:title" when the id is missing or blank.
    val stableId: String
        get() = id?.trim()?.ifEmpty { null } ?: "$displayCategoryId:$displayTitle"

    /**
     * Feeds the fallback key in stableId: with id null, categoryId " a " and title "T", stableId
     * is "a:T".
     */
    val displayCategoryId: String
        get() = categoryId?.trim().orEmpty()

    val displayTitle: String
        get() = title?.trim().orEmpty()

    val displayContent: String
        get() = content?.trim().orEmpty()
}

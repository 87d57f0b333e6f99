package cn.lormenia.datarecovery.data.help

data class HelpCategoryDto(
    val id: String? = null,
    val title: String? = null,
    val icon: String? = null,
    val sortOrder: Int? = null,
    val enabled: Boolean? = null,
) {
    // Falls back to the title when the id is missing or blank.
    val stableId: String
        get() = id?.trim()?.ifEmpty { null } ?: displayTitle

    /**
     * Trimmed, null becomes empty; with both id and title blank, stableId is empty.
     */
    val displayTitle: String
        get() = title?.trim().orEmpty()

    val displayIcon: String
        get() = icon?.trim().orEmpty()
}

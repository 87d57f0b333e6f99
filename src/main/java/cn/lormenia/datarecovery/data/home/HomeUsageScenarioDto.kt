/*
 * Holds a usage scenario's title and content; normalized returns a copy with the display title and
 * content filled in, or null when the display content is blank.
 */
package cn.lormenia.datarecovery.data.home

data class HomeUsageScenarioDto(
    val title: String? = null,
    val content: String? = null
) {
    val displayTitle: String
        get() = title.trimmed().ifBlank { "适用场景" }

    val displayContent: String
        get() = content?.plainText().orEmpty()

    val normalized: HomeUsageScenarioDto?
        get() = displayContent.takeIf { it.isNotBlank() }?.let {
            copy(title = displayTitle, content = it)
        }
}

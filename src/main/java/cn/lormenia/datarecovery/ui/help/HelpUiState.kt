/*
 * Holds the help screen's state; the derived properties recompute from the loaded content on each
 * read, so visible articles and the section title follow the selected category and search query
 * without extra fields.
 */
package cn.lormenia.datarecovery.ui.help

import cn.lormenia.datarecovery.data.help.HelpArticleDto
import cn.lormenia.datarecovery.data.help.HelpCategoryDto
import cn.lormenia.datarecovery.data.help.HelpCenterContent

data class HelpUiState(
    val isLoading: Boolean = true,
    val content: HelpCenterContent = HelpCenterContent(emptyList(), emptyList()),
    val selectedCategoryId: String? = null,
    val searchQuery: String = "",
    val expandedArticleId: String? = null,
    val errorMessage: String? = null,
) {
    val categories: List<HelpCategoryDto>
        get() = content.categories

    val articles: List<HelpArticleDto>
        get() = content.articles

    val visibleArticles: List<HelpArticleDto>
        get() = content.visibleArticles(selectedCategoryId, searchQuery)

    /**
     * A non-blank search query outranks a selected category, and a category id with no known title
     * falls back to the generic heading.
     */
    val sectionTitle: String
        get() = when {
            searchQuery.isNotBlank() -> "搜索结果"
            selectedCategoryId != null -> content.categoryTitle(selectedCategoryId) ?: "帮助内容"
            else -> "全部文章"
        }
}

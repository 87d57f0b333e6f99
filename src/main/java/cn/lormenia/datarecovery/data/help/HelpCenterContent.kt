/*
 * Holds help categories and articles and derives views over them: up to four feature categories, a
 * recommended list, a title lookup by category id, and a combined category and keyword filter for
 * articles.
 */
package cn.lormenia.datarecovery.data.help

import cn.lormenia.datarecovery.data.home.HomePageContentDto
import java.util.Locale

data class HelpCenterContent(
    val categories: List<HelpCategoryDto>,
    val articles: List<HelpArticleDto>,
    val pageContent: HomePageContentDto = HomePageContentDto.defaultHelp,
) {
    /**
     * The guess category is removed before the limit is applied, so it never takes one of the four
     * slots.
     */
    val featureCategories: List<HelpCategoryDto>
        get() = categories
            .filter { it.stableId != GUESS_CATEGORY_ID }
            .take(4)

    /**
     * Falls back to all articles when none is flagged as recommended, so this list is empty only
     * when articles is empty.
     */
    val recommendedArticles: List<HelpArticleDto>
        get() = articles.filter { it.recommended == true }.ifEmpty { articles }

    fun categoryTitle(categoryId: String?): String? {
        if (categoryId.isNullOrBlank()) {
            return null
        }
        return categories.firstOrNull { it.stableId == categoryId }?.displayTitle
    }

    fun visibleArticles(
        categoryId: String?,
        query: String,
    ): List<HelpArticleDto> {
        val selectedCategory = categoryId?.takeIf { it.isNotBlank() }
        // The query is trimmed and lowercased, so " Photo " matches a title containing "photos"; a
        // blank query matches every article.
        val keyword = query.trim().lowercase(Locale.ROOT)
        return articles.filter { article ->
            val categoryMatched = selectedCategory == null || article.displayCategoryId == selectedCategory
            val keywordMatched = keyword.isBlank() ||
                article.displayTitle.lowercase(Locale.ROOT).contains(keyword) ||
                article.displayContent.lowercase(Locale.ROOT).contains(keyword)
            categoryMatched && keywordMatched
        }
    }

    companion object {
        const val GUESS_CATEGORY_ID: String = "guess"
    }
}

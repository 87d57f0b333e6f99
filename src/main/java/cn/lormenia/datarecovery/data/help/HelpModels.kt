/*
 * Turns the raw help-center response into HelpCenterContent, dropping disabled or incomplete
 * entries and ordering the rest.
 */
package cn.lormenia.datarecovery.data.help

import cn.lormenia.datarecovery.data.home.HomePageContentDto
import java.util.Locale

fun HelpCenterResponseDto.toHelpCenterContent(
    pageContent: HomePageContentDto = HomePageContentDto.defaultHelp,
): HelpCenterContent {
    // An enabled value of null counts as enabled. Entries with no sortOrder go last, and
    // categories with the same order are then sorted by lowercased stableId.
    val safeCategories = categories
        .orEmpty()
        .filter { it.enabled != false && it.displayTitle.isNotBlank() }
        .sortedWith(compareBy<HelpCategoryDto> { it.sortOrder ?: Int.MAX_VALUE }.thenBy { it.stableId.lowercase(Locale.ROOT) })
    // Articles also need body text to be kept; articles with equal sortOrder stay in source order
    // because sortedBy is stable.
    val safeArticles = articles
        .orEmpty()
        .filter { it.enabled != false && it.displayTitle.isNotBlank() && it.displayContent.isNotBlank() }
        .sortedBy { it.sortOrder ?: Int.MAX_VALUE }
    return HelpCenterContent(
        categories = safeCategories,
        articles = safeArticles,
        pageContent = pageContent,
    )
}

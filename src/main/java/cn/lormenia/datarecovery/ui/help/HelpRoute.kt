package cn.lormenia.datarecovery.ui.help

import cn.lormenia.datarecovery.data.help.HelpArticleDto
import cn.lormenia.datarecovery.data.help.HelpCategoryDto

/**
 * Screens the help UI can show; Category and Article carry their DTO. Feedback is the home
 * page's feedback entry.
 */
internal sealed interface HelpRoute {
    object Home : HelpRoute
    object Knowledge : HelpRoute
    object Feedback : HelpRoute
    data class Category(val category: HelpCategoryDto) : HelpRoute
    data class Article(val article: HelpArticleDto) : HelpRoute
}

/*
 * Nullable wire shape of the help-center payload, with both lists defaulting to null.
 */
package cn.lormenia.datarecovery.data.help

import androidx.annotation.Keep

@Keep
data class HelpCenterResponseDto(
    val categories: List<HelpCategoryDto>? = null,
    val articles: List<HelpArticleDto>? = null,
)

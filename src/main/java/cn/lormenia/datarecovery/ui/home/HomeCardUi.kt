/*
 * Immutable display data for one card: subtitle defaults to empty, and imageUrl and project
 * default to null.
 */
package cn.lormenia.datarecovery.ui.home

import androidx.compose.ui.graphics.Color
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto

data class HomeCardUi(
    val id: String,
    val symbol: String,
    val color: Color,
    val title: String,
    val subtitle: String = "",
    val imageUrl: String? = null,
    val project: HomeContentProjectDto? = null
)

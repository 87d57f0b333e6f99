/*
 * Immutable snapshot the home screen draws. The defaults mean still loading, with no project cards
 * but two default info cards already present.
 */
package cn.lormenia.datarecovery.ui.home

data class HomeUiState(
    val isLoading: Boolean = true,
    val heroTitle: String = "示例应用",
    val heroSubtitle: String = "工程师一对一处理，订单进度全程可查",
    val selfServiceSectionTitle: String = "其他恢复",
    val restoreCards: List<HomeCardUi> = emptyList(),
    val selfServiceCards: List<HomeCardUi> = emptyList(),
    val infoCards: List<HomeInfoCardUi> = defaultHomeInfoCards(),
    val errorMessage: String? = null,
)

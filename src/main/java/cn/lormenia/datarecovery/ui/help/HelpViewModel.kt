/*
 * Holds the help screen's state, seeded from content that an earlier instance cached in a
 * companion field, and reloads from the repository on creation. A successful load updates both
 * that cache and the state. A failure keeps the content already shown and only sets an error. The
 * other methods only change selection, search and expansion in the state.
 */
package cn.lormenia.datarecovery.ui.help

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.data.help.HelpCenterContent
import cn.lormenia.datarecovery.data.help.HelpRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HelpViewModel(
    private val repository: HelpRepository = HelpRepository()
) : ViewModel() {
    /**
     * If cached content exists, the screen starts with that content and no loading flag; otherwise
     * it starts from the default state.
     */
    private val _uiState = MutableStateFlow(
        cachedContent?.let { HelpUiState(isLoading = false, content = it) } ?: HelpUiState()
    )
    val uiState: StateFlow<HelpUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Loading is flagged only while no articles are held, so content already shown stays
            // visible during a refresh; any earlier error is cleared first.
            _uiState.update { it.copy(isLoading = it.content.articles.isEmpty(), errorMessage = null) }
            repository.loadHelpCenter()
                .onSuccess { content ->
                    cachedContent = content
                    // A selected category is kept only if the new content has a category with the
                    // same stableId, and the expanded article is always reset.
                    _uiState.update { old ->
                        old.copy(
                            isLoading = false,
                            content = content,
                            selectedCategoryId = old.selectedCategoryId?.takeIf { selected ->
                                content.categories.any { it.stableId == selected }
                            },
                            expandedArticleId = null,
                            errorMessage = null
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { old ->
                        old.copy(
                            isLoading = false,
                            errorMessage = friendlyHelpError(error.message)
                        )
                    }
                }
        }
    }

    fun selectCategory(categoryId: String?) {
        _uiState.update { it.copy(selectedCategoryId = categoryId, expandedArticleId = null) }
    }

    fun updateSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query, expandedArticleId = null) }
    }

    /**
     * Toggling the article that is already open closes it, and any other id replaces it, so at
     * most one article is expanded.
     */
    fun toggleArticle(articleId: String) {
        _uiState.update { old ->
            old.copy(
                expandedArticleId = if (old.expandedArticleId == articleId) null else articleId
            )
        }
    }

    companion object {
        // Last loaded content, shared across instances so a new screen starts with data.
        private var cachedContent: HelpCenterContent? = null
    }
}

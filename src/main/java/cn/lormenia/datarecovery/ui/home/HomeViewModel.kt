/*
 * Turns repository home content into HomeUiState and exposes it as a StateFlow for HomeScreen. The
 * view model owns the only mutable copy: the flow is seeded in the constructor and then written
 * once by the load launched in init. toUiState maps page modules to header texts and info cards.
 * It also pairs each project with the slot default at the same list index, so list order decides
 * symbols and colours. The companion factory builds the repository from a context.
 */
package cn.lormenia.datarecovery.ui.home

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import cn.lormenia.datarecovery.data.home.HomeContent
import cn.lormenia.datarecovery.data.home.HomeRepository
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.StatusCancelled
import cn.lormenia.datarecovery.ui.theme.StatusRefunding
import cn.lormenia.datarecovery.ui.theme.WeChatGreen
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Shows the cached home content at once, then loads it from the network and caches the result. A
 * failed load keeps whatever is shown and sets errorMessage.
 */
class HomeViewModel(private val repository: HomeRepository) : ViewModel() {
    /**
     * Read synchronously in the constructor. A cached copy starts with isLoading false, so
     * HomeScreen can report ready on its first frame; with no cache, the default loading state is
     * used.
     */
    private val _uiState = MutableStateFlow(
        repository.cachedHomeContent()?.toUiState(isLoading = false) ?: HomeUiState()
    )
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Success caches before publishing. The failure branch updates the current value
            // rather than replacing it, so with the default info cards present, the end of loading
            // alone passes HomeScreen's ready check.
            repository.loadHomeContent()
                .onSuccess { content ->
                    repository.cacheHomeContent(content)
                    // A freshly built state has errorMessage null, so a success clears any earlier
                    // error.
                    _uiState.value = content.toUiState(isLoading = false)
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = friendlyHomeError(error.message)) }
                }
        }
    }

    companion object {
        /**
         * HomeScreen passes the application context here, so the repository is built from it.
         */
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer { HomeViewModel(HomeRepository(context = context)) }
        }
    }
}

/** Each project takes its slot's default card (symbol, colour) and overrides its text and icon. */
private fun HomeContent.toUiState(isLoading: Boolean): HomeUiState {
    val page = pageContent
    val hero = page.visibleModule("hero", "hero")
    // Used only as the source of fallback texts.
    val defaults = HomeUiState()
    // A blank or missing hero title falls back to the default, but the subtitle falls back only
    // when null, so a blank one is kept and HomeHeader hides it. Blank icons become null so
    // SymbolIcon draws the fallback. Info cards come only from info_card modules, so content with
    // none leaves the list empty instead of showing the defaults.
    return HomeUiState(
        isLoading = isLoading,
        heroTitle = hero?.displayTitle?.ifBlank { null } ?: defaults.heroTitle,
        heroSubtitle = hero?.displaySubtitle ?: defaults.heroSubtitle,
        selfServiceSectionTitle = page.visibleModule("self_service_title")?.displayTitle?.ifBlank { null }
            ?: defaults.selfServiceSectionTitle,
        restoreCards = restoreProjects.mapIndexed { index, project ->
            defaultRestoreCard(index).copy(
                title = project.displayName,
                subtitle = project.displaySubtitle,
                imageUrl = project.icon?.ifBlank { null },
                project = project,
            )
        },
        selfServiceCards = selfServiceProjects.mapIndexed { index, project ->
            defaultSelfServiceCard(index).copy(
                title = project.displayName,
                subtitle = project.displaySubtitle,
                imageUrl = project.icon?.ifBlank { null },
                project = project,
            )
        },
        infoCards = page.visibleModules.filter { it.displayType == "info_card" }.map { module ->
            HomeInfoCardUi(
                id = module.stableId,
                title = module.displayTitle,
                subtitle = module.displaySubtitle,
                body = module.displayBody,
                imageUrl = module.displayImageUrl,
            )
        },
    )
}

/** Default information strip entries. */
internal fun defaultHomeInfoCards(): List<HomeInfoCardUi> = listOf(
    HomeInfoCardUi(
        id = "engineer_card",
        title = "工程师一对一 高效恢复",
        subtitle = "隐私保护 避免数据泄露",
    ),
    HomeInfoCardUi(
        id = "service_card",
        title = "7*16小时在线 5分钟之内响应",
        subtitle = "正规企业 资质齐全",
    ),
)

/**
 * Indices 0 to 3 have fixed slots. Any later index gets a generic card with an empty subtitle and
 * an id carrying the index; for example, index 6 gives restore-default-6.
 */
internal fun defaultRestoreCard(index: Int): HomeCardUi = when (index) {
    0 -> HomeCardUi("restore-default-0", "微", WeChatGreen, "微信恢复", "一键找回数据")
    1 -> HomeCardUi("restore-default-1", "Q", BluePrimary, "QQ恢复", "数据一键复原")
    2 -> HomeCardUi("restore-default-2", "图", Color(0xFF36BBD8), "照片恢复", "一键找回数据")
    3 -> HomeCardUi("restore-default-3", "短", WeChatGreen, "短信恢复", "数据一键复原")
    else -> HomeCardUi("restore-default-$index", "修", BluePrimary, "恢复服务", "")
}

/**
 * Indices 0 to 4 have fixed slots, exactly one row of the five-column self-service grid; later
 * indices get a generic card whose id carries the index.
 */
internal fun defaultSelfServiceCard(index: Int): HomeCardUi = when (index) {
    0 -> HomeCardUi("self-default-0", "友", BluePrimary, "好友恢复")
    1 -> HomeCardUi("self-default-1", "+", StatusRefunding, "id加好友")
    2 -> HomeCardUi("self-default-2", "备", WeChatGreen, "备忘录")
    3 -> HomeCardUi("self-default-3", "话", Color(0xFF8E62E7), "通话记录")
    4 -> HomeCardUi("self-default-4", "删", StatusCancelled, "彻底删除")
    else -> HomeCardUi("self-default-$index", "修", BluePrimary, "恢复服务")
}

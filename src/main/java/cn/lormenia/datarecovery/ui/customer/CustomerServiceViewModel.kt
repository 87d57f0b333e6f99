/*
 * Loads the customer service page content and the system config into one observable state, and
 * looks up the signed-in user before customer service opens. refresh runs at construction and can
 * run again on demand. The two loads run one after the other. If a load fails, its default data is
 * used, and both failures go to a single error message. The screen sets a one-shot action message
 * and then clears it.
 */
package cn.lormenia.datarecovery.ui.customer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.auth.AuthUserDto
import cn.lormenia.datarecovery.data.config.SystemConfigDto
import cn.lormenia.datarecovery.data.config.SystemConfigRepository
import cn.lormenia.datarecovery.data.customer.CustomerServiceRepository
import cn.lormenia.datarecovery.data.home.HomePageContentDto

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CustomerServiceViewModel(
    private val repository: SystemConfigRepository = SystemConfigRepository(),
    private val customerServiceRepository: CustomerServiceRepository = CustomerServiceRepository(),
    private val authRepository: AuthRepository = AuthRepository()
) : ViewModel() {
    private val _uiState = MutableStateFlow(CustomerServiceUiState())
    val uiState: StateFlow<CustomerServiceUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Clears the old error so that a retry that succeeds stops showing it.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            val pageResult = customerServiceRepository.loadServicePageContent()
            val configResult = repository.loadSystemConfig()
            _uiState.update {
                // Partial success is kept. For example, if the page loads but the config fails,
                // the state gets the real page content and the default config, and the error comes
                // from a null page exception and the config exception.
                it.copy(
                    isLoading = false,
                    pageContent = pageResult.getOrElse { HomePageContentDto.defaultService },
                    systemConfig = configResult.getOrElse { SystemConfigDto() },
                    errorMessage = friendlyCustomerServiceLoadError(
                        pageResult.exceptionOrNull(),
                        configResult.exceptionOrNull()
                    )
                )
            }
        }
    }

    fun openCustomerService(
        authorization: String?,
        onReady: (AuthUserDto?) -> Unit
    ) {
        // Drops repeat requests while a lookup has marked itself in progress.
        if (_uiState.value.isOpeningCustomerService) return
        // A null or blank token is treated as signed out: onReady gets null at once, with no
        // network call and no state change.
        val token = authorization?.takeIf { it.isNotBlank() }
        if (token == null) {
            onReady(null)
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isOpeningCustomerService = true) }
            // A failed lookup is handled like having no user, so the callback cannot tell a
            // rejected token from a failed request.
            val user = authRepository.getCurrentUser(token).getOrNull()
            _uiState.update { it.copy(isOpeningCustomerService = false) }
            // The flag is cleared before onReady runs, so the callback may start another open.
            onReady(user)
        }
    }

    /**
     * Pairs with consumeActionMessage: the screen shows the message, then clears it so the same
     * message is not shown again.
     */
    fun showActionMessage(message: String) {
        _uiState.update { it.copy(actionMessage = message) }
    }

    fun consumeActionMessage() {
        _uiState.update { it.copy(actionMessage = null) }
    }
}

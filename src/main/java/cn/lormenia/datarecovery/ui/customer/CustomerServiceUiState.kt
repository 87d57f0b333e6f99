/*
 * Holds the customer service screen state; it starts in loading with the default service content
 * and config, no error and no pending message.
 */
package cn.lormenia.datarecovery.ui.customer

import cn.lormenia.datarecovery.data.config.SystemConfigDto
import cn.lormenia.datarecovery.data.home.HomePageContentDto

data class CustomerServiceUiState(
    val isLoading: Boolean = true,
    val isOpeningCustomerService: Boolean = false,
    val pageContent: HomePageContentDto = HomePageContentDto.defaultService,
    val systemConfig: SystemConfigDto = SystemConfigDto(),
    val errorMessage: String? = null,
    val actionMessage: String? = null
)

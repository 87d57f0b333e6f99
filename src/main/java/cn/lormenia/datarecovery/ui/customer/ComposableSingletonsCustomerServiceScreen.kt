package cn.lormenia.datarecovery.ui.customer

import androidx.compose.runtime.Composable

import cn.lormenia.datarecovery.data.config.SystemConfigDto
import cn.lormenia.datarecovery.data.home.HomePageContentDto

internal object ComposableSingletonsCustomerServiceScreen {
  /**
   * Fixed state to render the content without loading: default service text, sample filing
   * numbers, and an open-chat click that does nothing.
   */
  internal val sampleContent: @Composable () -> Unit = @Composable {
      CustomerServiceScreenContent(
        state = CustomerServiceUiState(
          isLoading = false,
          pageContent = HomePageContentDto.defaultService,
          systemConfig = SystemConfigDto(
            icpRecordNumber = "皖ICP备2026000000号",
            publicSecurityRecordNumber = "皖公网安备00000000000000号",
            softwareCopyrightName = "示例应用"
          )
        ),
        onOpenCustomerService = { }
      )
  }
}

package cn.lormenia.datarecovery.ui.customer

import androidx.compose.runtime.Composable

import cn.lormenia.datarecovery.data.config.SystemConfigDto
import cn.lormenia.datarecovery.data.home.HomePageContentDto

internal object ComposableSingletonsCustomerServiceScreen {
  /**
   * Fixed state to render the content without loading: default service text, sample filing
   * numbers, and a back click that does nothing.
   */
  internal val lambda1154229094: @Composable () -> Unit = @Composable {
      CustomerServiceScreenContent(
        state = CustomerServiceUiState(
          isLoading = false,
          content = HomePageContentDto.DefaultService,
          systemConfig = SystemConfigDto(
            icp = "皖ICP备2026000000号",
            psb = "皖公网安备00000000000000号",
            name = "示例应用"
          )
        ),
        onBackClick = { }
      )
  }
}

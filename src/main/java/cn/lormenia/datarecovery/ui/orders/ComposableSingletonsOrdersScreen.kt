/*
 * Keeps two reusable composable lambdas for the orders list: a reload button label and a preview.
 * The preview gives OrdersScreenContent a non-loading state with one completed order and
 * selectedType 0. Every callback does nothing, so interacting with the preview triggers no action.
 */
package cn.lormenia.datarecovery.ui.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderItemDto

internal object ComposableSingletonsOrdersScreen {
    /**
     * Same wording as the detail screen's reload label, but a distinct member, so each screen uses
     * its own instance.
     */
    internal val reloadButtonText: @Composable (RowScope.() -> Unit) = {
        Text(appLocalized("重新加载"))
    }

    /**
     * Only isLoading and orders are set on OrdersUiState, and its other fields keep their
     * defaults.
     */
    internal val ordersScreenContentPreview: @Composable (() -> Unit) = {
        OrdersScreenContent(
            state = OrdersUiState(
                isLoading = false,
                orders = listOf(
                    OrderItemDto(
                        id = "1",
                        title = "微信恢复",
                        type = "标准恢复",
                        price = 198.0,
                        status = "completed",
                        orderNo = "JF20260429100001",
                        createdAt = "2026-04-29T10:00:00.000Z",
                        displayStatus = "已完成",
                    )
                ),
            ),
            selectedType = 0,
            onSelectedTypeChange = {},
            onRefresh = {},
            onCancelOrder = {},
            onViewDetail = {},
            onPayOrder = {},
            onOpenAfterSale = {},
            onUsageGuide = {},
            onCustomerService = {},
            onDeleteOrder = {},
        )
    }
}

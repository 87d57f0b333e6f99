package cn.lormenia.datarecovery.ui.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.ServiceRequestItemDto
import cn.lormenia.datarecovery.ui.theme.TextPrimary

/**
 * Lambdas stored once in an object, so every caller reuses the same instance instead of allocating
 * a new lambda on each recomposition.
 */
internal object ComposableSingletonsOrderDetailScreen {
    internal val backIcon: @Composable (() -> Unit) = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = appLocalized("返回"), tint = TextPrimary)
    }

    internal val reloadButtonText: @Composable (RowScope.() -> Unit) = {
        Text(appLocalized("重新加载"))
    }

    /**
     * The LazyItemScope receiver means this can only be emitted as an item inside a lazy list.
     */
    internal val refreshingInlineMessage: @Composable (LazyItemScope.() -> Unit) = {
        OrderDetailInlineMessage(message = appLocalized("正在刷新订单详情"))
    }

    /**
     * Uses labelMedium, so it renders smaller than the plain reload label above.
     */
    internal val retryButtonText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = appLocalized("重试"),
            style = MaterialTheme.typography.labelMedium,
        )
    }

    /**
     * Preview of the refunded path: order status, payment status and the resolved refund request
     * all agree, so the refund section renders fully. Callbacks are no-ops.
     */
    internal val orderDetailScreenPreview: @Composable (() -> Unit) = {
        OrderDetailScreen(
            order = OrderItemDto(
                id = "1",
                serviceType = "数据恢复",
                tier = "高级会员",
                amountCny = 198.0,
                status = "refunded",
                orderNo = "20260428111516501064",
                createdAt = "2026-04-28T03:15:16.598Z",
                serviceRequests = listOf(
                    ServiceRequestItemDto(
                        id = "s1",
                        category = "refund",
                        action = "客服代用户发起退款",
                        status = "resolved",
                        progressStatus = "退款已完成",
                        createdAt = "2026-04-29T03:15:16.598Z",
                    )
                ),
                paymentStatus = "refunded",
                refundAmountCny = 0.01,
                refundStatus = "original",
                latestServiceRequestAt = "2026-04-29T03:15:16.598Z",
                progressStatusText = "已退款",
            ),
            isRefreshing = false,
            errorMessage = null,
            onRefresh = {},
            onOpenWechat = {},
        )
    }
}

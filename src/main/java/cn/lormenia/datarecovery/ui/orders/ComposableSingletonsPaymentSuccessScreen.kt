/*
 * Keeps the payment success screen's two button contents and a preview as single lambda instances
 * on one object. Both button lambdas delegate to PaymentSuccessButtonContent with an icon and a
 * label. The two buttons therefore share one layout and differ only in those two values.
 */
package cn.lormenia.datarecovery.ui.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Article
import androidx.compose.material.icons.filled.Forum
import androidx.compose.runtime.Composable

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderItemDto

/**
 * Each member is built once, so recompositions pass the same lambda to the buttons.
 */
internal object ComposableSingletonsPaymentSuccessScreen {
    /**
     * Pairs the Forum icon with its label. The RowScope receiver means it can only run where a row
     * receiver is supplied.
     */
    internal val myServiceButtonContent: @Composable (RowScope.() -> Unit) = {
        PaymentSuccessButtonContent(icon = Icons.Filled.Forum, label = appLocalized("我的客服"))
    }

    /**
     * Article comes from the AutoMirrored set, so it flips in right-to-left layouts, while the
     * Forum icon above does not.
     */
    internal val viewOrderButtonContent: @Composable (RowScope.() -> Unit) = {
        PaymentSuccessButtonContent(icon = Icons.AutoMirrored.Filled.Article, label = appLocalized("查看订单"))
    }

    /**
     * Sets only a few fields; every other OrderItemDto field falls back to its default. The plan
     * comes from type.
     */
    internal val paymentSuccessScreenPreview: @Composable (() -> Unit) = {
        PaymentSuccessScreen(
            order = OrderItemDto(
                title = "微信数据恢复",
                price = 198.0,
                orderNo = "JF202606010001",
                type = "premium",
                paidAt = "2026-06-01T10:20:00Z",
            ),
            onViewOrder = {},
            onOpenCustomerService = {},
        )
    }
}

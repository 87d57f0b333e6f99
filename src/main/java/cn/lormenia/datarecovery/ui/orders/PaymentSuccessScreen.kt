/*
 * Shows a full-screen confirmation for one paid order, using the same OrderInfoLine rows as the
 * order cards, with the payment time in place of the creation time. Both actions go back to the
 * caller: OrdersScreen passes closePaymentSuccess as onViewOrder and its customer-service handler
 * as onOpenCustomerService. The two buttons share one layout of icon, gap and label.
 */
package cn.lormenia.datarecovery.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.ui.components.WhiteCard
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.HomeGradientColors

/**
 * Shown once an order is paid: its summary, then the way to customer service, who starts the
 * recovery, and back to the orders.
 */
@Composable
fun PaymentSuccessScreen(
    order: OrderItemDto,
    onViewOrder: () -> Unit,
    onOpenCustomerService: () -> Unit,
) {
    // The status and navigation bar paddings keep the content clear of the system bars, because
    // the gradient fills the whole screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(HomeGradientColors))
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = Color.White, modifier = Modifier.size(64.dp))
        Text(appLocalized("支付成功！"), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
        Text(appLocalized("感谢您的购买，祝您使用愉快"), color = Color.White.copy(alpha = 0.86f), fontSize = 14.sp, modifier = Modifier.padding(top = 6.dp))
        WhiteCard(modifier = Modifier.padding(top = 24.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OrderInfoLine("项目名称：", order.displayTitle.localizedOrderText())
                OrderInfoLine("种类：", order.displayType.localizedOrderText())
                OrderInfoLine("价格：", order.displayPrice.priceText())
                OrderInfoLine("订单编号：", order.displayOrderNo)
                // Unlike on the order card, the payment time is always shown here, since this page
                // appears only for a paid order.
                OrderInfoLine("付款时间：", order.paidAt.apiDateText())
            }
        }
        Text(appLocalized("请联系客服开始数据恢复服务"), color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(top = 20.dp))
        // Both buttons take weight 1f, so they split the row width evenly around the 12dp gap.
        Row(modifier = Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(
                onClick = onOpenCustomerService,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = BluePrimary),
                content = ComposableSingletonsPaymentSuccessScreen.myServiceButtonContent
            )
            Button(
                onClick = onViewOrder,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = BluePrimary, contentColor = Color.White),
                content = ComposableSingletonsPaymentSuccessScreen.viewOrderButtonContent
            )
        }
    }
}

/**
 * Used as the content of a Button, which lays out its content in a row, so the icon, the 6dp
 * spacer and the label sit side by side.
 */
@Composable
internal fun PaymentSuccessButtonContent(icon: ImageVector, label: String) {
    Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text(label, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}

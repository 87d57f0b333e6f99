/*
 * Shows a list of the user's orders and sends the chosen one as an order card in the Qiyu
 * customer-service chat. The view model loads orders with either the session's authorization
 * header or a guest id. Picking an order first checks the order, then syncs its user info. Only
 * after a successful sync does the screen close and the card get sent, after a short delay.
 */
package cn.lormenia.datarecovery.ui.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.lormenia.datarecovery.core.customer.QiyuCustomerService
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.session.GuestIdentity
import cn.lormenia.datarecovery.core.session.SessionManager
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme

class QiyuOrderPickerActivity : ComponentActivity() {

    /**
     * Copies the configuration and pins the font scale to 1, so the system font-size setting does
     * not enlarge this screen's text.
     */
    override fun attachBaseContext(newBase: Context) {
        val config = Configuration(newBase.resources.configuration)
        config.fontScale = 1f
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            JifengDataRecoveryTheme {
                val sessionManager = remember { SessionManager(applicationContext) }
                val vm: QiyuOrderPickerViewModel = viewModel()
                val uiState by vm.uiState.collectAsState()

                val token = remember { sessionManager.authorizationHeader() }
                // A guest id is looked up only when there is no usable token; a blank header such
                // as "" also counts as no token.
                val guestId = remember { if (token.isNullOrBlank()) GuestIdentity.current(applicationContext) else null }

                // Keying on Unit loads the orders once when the content first composes; Retry
                // reuses the same token and guest id.
                LaunchedEffect(Unit) {
                    vm.refresh(token, guestId)
                }

                QiyuOrderPickerScreen(
                    uiState = uiState,
                    onBack = { finish() },
                    onRetry = { vm.refresh(token, guestId) },
                    onSelectOrder = { order: OrderItemDto ->
                        if (!QiyuCustomerService.canSendOrderCard(order)) {
                            vm.showActionMessage(appLocalized("订单信息缺失，无法发送"))
                        } else {
                            val syncResult = QiyuCustomerService.syncOrderUserInfo(order)
                            if (syncResult.isSuccess) {
                                // 先关闭订单选择页，再延迟发送订单卡片。
                                finish()
                                // The main-looper Handler is not tied to this activity, so the
                                // card is still sent 600 ms after the picker has finished.
                                Handler(Looper.getMainLooper()).postDelayed(
                                    { QiyuCustomerService.sendOrderCard(order) },
                                    ORDER_SEND_DELAY_MS,
                                )
                            }
                            // On success there is no exception, so a message appears only when the
                            // sync failed.
                            syncResult.exceptionOrNull()?.let {
                                vm.showActionMessage(
                                    friendlyQiyuOrderSyncError(it.message),
                                )
                            }
                        }
                    },
                    onActionMessageConsumed = vm::consumeActionMessage,
                )
            }
        }
    }

    companion object {
        private const val ORDER_SEND_DELAY_MS = 600L

        fun start(context: Context) {
            val intent = Intent(context, QiyuOrderPickerActivity::class.java)
            // A context that is not an Activity needs NEW_TASK to start an activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}

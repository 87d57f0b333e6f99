package cn.lormenia.datarecovery.ui.main

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto
import cn.lormenia.datarecovery.ui.components.pushPopTransform
import cn.lormenia.datarecovery.ui.customer.CustomerServiceScreen
import cn.lormenia.datarecovery.ui.help.HelpScreen
import cn.lormenia.datarecovery.ui.home.HomeScreen
import cn.lormenia.datarecovery.ui.orders.OrdersScreen
import cn.lormenia.datarecovery.ui.profile.ProfileScreen
import cn.lormenia.datarecovery.ui.recovery.RecoveryOrderScreen

// Shows the screen for the selected bottom tab.
@Composable
private fun MainTabContent(
    tab: Int,
    userId: String,
    nickname: String,
    phone: String,
    onPhoneUpdate: (String) -> Unit,
    onLogout: () -> Unit,
    onSettings: () -> Unit,
    selectedProject: MutableState<HomeContentProjectDto?>,
    showDetail: MutableState<Boolean>,
    ordersTab: MutableIntState,
    ordersStatus: MutableIntState,
    ordersReturnTab: MutableIntState,
    showServiceDialog: MutableState<Boolean>,
    unreadCount: MutableIntState
) {
    // Tab indices 0 to 4 map to home, orders, customer service, help and profile. Any other value
    // renders nothing.
    when (tab) {
        0 -> {
            val activeProject = readSelectedProject(selectedProject)
            // The transition runs forward only when a project is newly selected (null to
            // non-null). Every other change, including going back to the home list, uses the
            // reverse direction.
            AnimatedContent(
                targetState = activeProject,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = { pushPopTransform(this, targetState != null && initialState == null) },
                label = "homeRecoveryPush"
            ) { project ->
                if (project != null) {
                    // Back clears both the project and the detail flag, so home shows its list
                    // again and the detail state is reset.
                    RecoveryOrderScreen(
                        project = project,
                        userId = userId,
                        nickname = nickname,
                        onBack = {
                            setSelectedProject(selectedProject, null)
                            setDetailVisible(showDetail, false)
                        },
                        onOpenOrders = { openOrders(selectedProject, showDetail, ordersTab, ordersStatus, ordersReturnTab, 1) },
                        onPhoneUpdate = onPhoneUpdate
                    )
                } else {
                    HomeScreen(
                        onProjectSelected = {
                            setSelectedProject(selectedProject, it)
                            setDetailVisible(showDetail, true)
                        },
                        onDial = {
                            setServiceDialogVisible(showServiceDialog, true)
                        }
                    )
                }
            }
        }
        // The orders screen reads the tab and status values as they are at composition time.
        1 -> OrdersScreen(
            userId = userId,
            nickname = nickname,
            initialTab = readOrdersTab(ordersTab),
            initialStatusCode = readOrdersStatus(ordersStatus),
            onDetailVisibleChange = { setDetailVisible(showDetail, it) },
            onPhoneUpdate = onPhoneUpdate
        )
        2 -> CustomerServiceScreen(userId = userId, phone = phone, nickname = nickname)
        3 -> HelpScreen(onDetailVisibleChange = { setDetailVisible(showDetail, it) })
        // "My orders" passes 0, and an order-status entry forwards its own code. Customer service
        // sets the return tab to 2, which is the customer service index above.
        4 -> ProfileScreen(
            nickname = nickname,
            userId = userId,
            onLogout = onLogout,
            onSettings = onSettings,
            onOpenMyOrders = {
                openOrders(selectedProject, showDetail, ordersTab, ordersStatus, ordersReturnTab, 0)
            },
            onOpenOrderStatus = {
                openOrders(selectedProject, showDetail, ordersTab, ordersStatus, ordersReturnTab, it)
            },
            onOpenCustomerService = {
                setDetailVisible(showDetail, false)
                setOrdersReturnTab(ordersReturnTab, 2)
            },
            onUpdatePhone = { newPhone, code ->
                updatePhone(userId, onPhoneUpdate, phone, newPhone, code)
            },
            onPhoneUpdate = onPhoneUpdate,
            onDetailVisibleChange = { setDetailVisibleFromProfile(showDetail, it) },
            unreadCount = readUnreadCount(unreadCount)
        )
    }
}

/**
 * Hides the menu before clearing the phone it was opened for.
 */
internal fun clearSelection(menuVisible: MutableState<Boolean>, selectedPhone: MutableState<String?>) {
    setMenuVisible(menuVisible, false)
    setSelectedPhone(selectedPhone, null)
}

/**
 * An alpha of 0 only stops drawing. The element keeps its layout space.
 */
internal fun GraphicsLayerScope.applyGraphicsAlpha(visible: Boolean) {
    alpha = if (visible) 1f else 0f
}

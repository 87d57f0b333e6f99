package cn.lormenia.datarecovery.ui.main

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.ui.components.AppAlertDialog
import cn.lormenia.datarecovery.ui.message.MessageCenterScreen

// Content of the main tab screen for the current showMsg state: it shows either the message
// center or the tab root with its tab pages, tab bar, permission dialog and first-install popup.
// Members used here but declared in other parts:
// fun selectedTab(state: MutableIntState): Int
// fun isTabBarHidden(state: MutableState<Boolean>): Boolean
// fun isPermissionDialogVisible(state: MutableState<Boolean>): Boolean
// fun isFirstInstallPopupVisible(state: MutableState<Boolean>): Boolean
// fun messageCenterTitle(state: MutableState<String>): String
// fun permissionTitle(state: MutableState<String?>): String?
// fun permissionBody(state: MutableState<String?>): String?
// fun mainRootBackgroundColor(selectedTab: Int, hideTabBar: Boolean): Color
// fun onMessageCenterBack(messageState: MutableState<Boolean>, titleState: MutableState<String>)
// fun tabIndicatorLayer(selected: Boolean, scope: GraphicsLayerScope)
// @Composable fun tabPageContent(index: Int, centerTitle: String, subtitle: String, onTabPageAction: (Int) -> Unit, footer: String, onPageFinished: () -> Unit, onTabReselect: () -> Unit, pageState: MutableState<Boolean>, tabBarHiddenState: MutableState<Boolean>, pageIndexState: MutableIntState, tabCountState: MutableIntState, selectedTabState: MutableIntState, dialogState: MutableState<Boolean>, anchorState: MutableIntState)
// fun onTabBarSelect(tabBarEnabled: Boolean, onTabReselect: () -> Unit, tabSwitchState: MutableState<Boolean>, tabBarHiddenState: MutableState<Boolean>, pageState: MutableState<Boolean>, tabCountState: MutableIntState, selectedTabState: MutableIntState, index: Int)
// fun onPermissionAgree(preferences: SharedPreferences, agreeState: MutableState<Boolean>, permissionVisibleState: MutableState<Boolean>)
// @Composable fun permissionDialogContent(state: MutableState<String?>)
// fun onFirstInstallConfirm(preferences: SharedPreferences, pageState: MutableState<Boolean>, tabBarHiddenState: MutableState<Boolean>, firstInstallState: MutableState<Boolean>, selectedTabState: MutableIntState, anchorState: MutableIntState)
// fun onFirstInstallDismiss(preferences: SharedPreferences, firstInstallState: MutableState<Boolean>)
// @Composable fun CustomTabBar(index: Int, onSelect: (Int) -> Unit, modifier: Modifier)
// @Composable fun FirstInstallRecoveryPopup(onConfirm: () -> Unit, onDismiss: () -> Unit)
@Composable
fun MainTabScreenContent(
    centerTitle: String,
    messageCenterTitleState: MutableState<String>,
    messageState: MutableState<Boolean>,
    selectedTabState: MutableIntState,
    tabBarHiddenState: MutableState<Boolean>,
    tabBarEnabled: Boolean,
    onTabReselect: () -> Unit,
    preferences: SharedPreferences,
    tabLoadedMap: SnapshotStateMap<Int, Boolean>,
    saveableStateHolder: SaveableStateHolder,
    pageSubtitle: String,
    onPageAction: (Int) -> Unit,
    pageFooter: String,
    onPageFinished: () -> Unit,
    pageState: MutableState<Boolean>,
    pageIndexState: MutableIntState,
    tabCountState: MutableIntState,
    dialogState: MutableState<Boolean>,
    anchorState: MutableIntState,
    tabSwitchState: MutableState<Boolean>,
    permissionVisibleState: MutableState<Boolean>,
    permissionTitleState: MutableState<String?>,
    permissionBodyState: MutableState<String?>,
    agreeState: MutableState<Boolean>,
    firstInstallState: MutableState<Boolean>,
    firstInstallPreferences: SharedPreferences,
    showMsg: Boolean,
) {
    // While showMsg is true, none of the tab root is composed, including the pages, tab bar and
    // dialogs.
    if (showMsg) {
        MessageCenterScreen(
            centerTitle,
            { onMessageCenterBack(messageState, messageCenterTitleState) },
            Modifier.fillMaxSize(),
            messageCenterTitle(messageCenterTitleState)
        )
    } else {
        // The root background depends on both the selected tab and whether the tab bar is hidden,
        // so it changes when either state changes.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    mainRootBackgroundColor(
                        selectedTab(selectedTabState),
                        isTabBarHidden(tabBarHiddenState)
                    )
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // There are always five tabs, 0 to 4. Example: with tab 0 selected and tabLoadedMap
            // {0=true, 1=true, 2=true}, pages 0 and 1 are composed and page 2 is not.
            listOf(0, 1, 2, 3, 4).forEach { index ->
                val isSelected = index == selectedTab(selectedTabState)
                // 已加载过的 tab 留在组合中以保留状态；索引 2 的 tab 只在选中时组合。
                val shouldRender = isSelected || (index != 2 && tabLoadedMap[index] == true)
                if (shouldRender) {
                    // key(index) ties each page's composition to its tab index rather than its
                    // position in the loop. Without it, a page dropping out, such as tab 2, would
                    // shift the slots of later pages and mix up their remembered state.
                    key(index) {
                        // All composed pages overlap at full size. The selected page sits at
                        // zIndex 1 above the rest at 0, and tabIndicatorLayer sets each page's
                        // layer from whether it is selected. Unselected pages also get an empty
                        // pointerInput handler.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .zIndex(if (isSelected) 1f else 0f)
                                .graphicsLayer { tabIndicatorLayer(isSelected, this) }
                                .then(if (isSelected) Modifier else Modifier.pointerInput(Unit) {}),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // rememberSaveable state inside a page is stored under its index. When
                            // a page leaves composition, like tab 2 on deselection, its saved
                            // state is restored when it is composed again with the same key.
                            saveableStateHolder.SaveableStateProvider(key = index) {
                                tabPageContent(
                                    index,
                                    centerTitle,
                                    pageSubtitle,
                                    onPageAction,
                                    pageFooter,
                                    onPageFinished,
                                    onTabReselect,
                                    pageState,
                                    tabBarHiddenState,
                                    pageIndexState,
                                    tabCountState,
                                    selectedTabState,
                                    dialogState,
                                    anchorState
                                )
                            }
                        }
                    }
                }
            }

            // The tab bar uses zIndex 2 to stay above every page. Hiding it removes it from
            // composition instead of just making it invisible.
            if (!isTabBarHidden(tabBarHiddenState)) {
                CustomTabBar(
                    index = selectedTab(selectedTabState),
                    onSelect = {
                        onTabBarSelect(
                            tabBarEnabled,
                            onTabReselect,
                            tabSwitchState,
                            tabBarHiddenState,
                            pageState,
                            tabCountState,
                            selectedTabState,
                            it
                        )
                    },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .zIndex(2f)
                )
            }

            // The permission dialog takes precedence: the first-install popup is only composed
            // while the permission dialog is not visible, so the popup appears after agreement has
            // hidden the dialog. The dismiss handler is empty and outside taps are off, so
            // onPermissionAgree is the path in this code that clears permissionVisibleState. A
            // null title or body falls back to the localized default text.
            if (isPermissionDialogVisible(permissionVisibleState)) {
                AppAlertDialog(
                    onDismiss = {},
                    title = permissionTitle(permissionTitleState) ?: appLocalized("权限使用说明"),
                    body = permissionBody(permissionBodyState) ?: appLocalized("权限使用说明正文"),
                    confirmText = appLocalized("同意并继续"),
                    onConfirm = { onPermissionAgree(preferences, agreeState, permissionVisibleState) },
                    dismissOnClickOutside = false,
                    textAlign = TextAlign.Start,
                    width = 320.dp
                ) {
                    permissionDialogContent(permissionBodyState)
                }
            } else if (isFirstInstallPopupVisible(firstInstallState)) {
                // zIndex 3 places the popup above both the pages and the tab bar.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .zIndex(3f),
                    contentAlignment = Alignment.TopStart
                ) {
                    FirstInstallRecoveryPopup(
                        onConfirm = {
                            onFirstInstallConfirm(
                                firstInstallPreferences,
                                pageState,
                                tabBarHiddenState,
                                firstInstallState,
                                selectedTabState,
                                anchorState
                            )
                        },
                        onDismiss = { onFirstInstallDismiss(firstInstallPreferences, firstInstallState) }
                    )
                }
            }
        }
    }
}

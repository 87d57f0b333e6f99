package cn.lormenia.datarecovery.ui.main

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto

// This file is one part of the MainTabScreen top-level functions. It holds small state
// readers and writers for the main tab screen, plus helpers that reset or open its
// sections. Members declared in other parts and used here:
//   internal fun setTabIndex(state: MutableIntState, i: Int)
//   internal fun setPageIndex(state: MutableIntState, i: Int)
//   internal fun setStepCount(state: MutableIntState, i: Int)
//   internal fun setSelectedProject(state: MutableState<HomeContentProjectDto?>, dto: HomeContentProjectDto?)
//   internal fun setSelectedName(state: MutableState<String?>, s: String?)
//   internal fun setCounter(state: MutableIntState, i: Int)

private const val MoreTabIndex = 4

private fun MutableState<Boolean>.isSheetVisible(): Boolean = value
private fun MutableState<Boolean>.setSheetVisible(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.isFilterVisible(): Boolean = value
private fun MutableState<Boolean>.setFilterVisible(value: Boolean) {
    this.value = value
}

private fun MutableState<String?>.readSearchText(): String? = value
private fun MutableState<String?>.readTitleText(): String? = value

private fun MutableIntState.readTabIndex(): Int = intValue
private fun MutableIntState.readPageIndex(): Int = intValue
private fun MutableIntState.readStepCount(): Int = intValue

private fun MutableState<Boolean>.isDialogOpen(): Boolean = value
private fun MutableState<Boolean>.setDialogOpen(value: Boolean) {
    this.value = value
}

private fun MutableState<HomeContentProjectDto?>.readSelectedProject(): HomeContentProjectDto? = value

private fun MutableState<Boolean>.isLoading(): Boolean = value
private fun MutableState<Boolean>.setLoading(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.isRefreshing(): Boolean = value
private fun MutableState<Boolean>.setRefreshing(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.isMenuOpen(): Boolean = value
private fun MutableState<Boolean>.setMenuOpen(value: Boolean) {
    this.value = value
}

private fun MutableState<String?>.readSelectedName(): String? = value

private fun MutableState<Boolean>.isPanelOpen(): Boolean = value
private fun MutableState<Boolean>.setPanelOpen(value: Boolean) {
    this.value = value
}

private fun MutableIntState.readCounter(): Int = intValue

/**
 * Clears any selected project and closes the detail dialog, then switches to the More tab and
 * records a new membership selection request.
 */
private fun openMembershipPlans(
    selectedProjectState: MutableState<HomeContentProjectDto?>,
    detailDialogOpenState: MutableState<Boolean>,
    tabIndexState: MutableIntState,
    membershipSelectionRequestState: MutableIntState
) {
    setSelectedProject(selectedProjectState, null)
    detailDialogOpenState.setDialogOpen(value = false)
    setTabIndex(tabIndexState, MoreTabIndex)
    // Incrementing rather than setting gives each call a new value, so a repeated request still
    // differs from the last even when the tab index is already MoreTabIndex.
    setCounter(membershipSelectionRequestState, membershipSelectionRequestState.readCounter() + 1)
}

/**
 * Like openMembershipPlans, but targets the page clamped below on tab 1.
 */
private fun openOrders(
    selectedProjectState: MutableState<HomeContentProjectDto?>,
    detailDialogOpenState: MutableState<Boolean>,
    pageIndexState: MutableIntState,
    pageSelectionRequestState: MutableIntState,
    tabIndexState: MutableIntState,
    targetPageIndex: Int
) {
    setSelectedProject(selectedProjectState, null)
    detailDialogOpenState.setDialogOpen(value = false)
    // The requested page is clamped to 0..3, so 7 becomes 3 and -1 becomes 0.
    setPageIndex(pageIndexState, targetPageIndex.coerceIn(0, 3))
    // Same pattern as the membership counter: each call bumps the count by one, so asking twice
    // for the same page still yields a changed value.
    setStepCount(pageSelectionRequestState, pageSelectionRequestState.readStepCount() + 1)
    setTabIndex(tabIndexState, 1)
}
/**
 * The receiver is the menu-open state: closes it and clears the selected name.
 */
private fun MutableState<Boolean>.resetMenuAndSelection(nameSelectedState: MutableState<String?>) {
    setMenuOpen(false)
    setSelectedName(nameSelectedState, null)
}

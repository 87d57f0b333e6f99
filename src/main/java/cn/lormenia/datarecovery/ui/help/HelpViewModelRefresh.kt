/*
 * Wraps a view model as a no-argument callback that triggers its refresh.
 */
package cn.lormenia.datarecovery.ui.help

internal class HelpViewModelRefresh(
    private val viewModel: HelpViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.refresh()
    }
}

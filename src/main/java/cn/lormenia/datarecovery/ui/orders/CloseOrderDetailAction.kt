/*
 * Turns the view model's closeOrderDetail into a no-argument function.
 */
package cn.lormenia.datarecovery.ui.orders

internal class CloseOrderDetailAction(
    private val viewModel: OrdersViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeOrderDetail()
    }
}

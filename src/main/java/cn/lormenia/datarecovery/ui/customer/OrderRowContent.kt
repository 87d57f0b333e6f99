/*
 * Draws the order at a given list index as a picker row.
 */
package cn.lormenia.datarecovery.ui.customer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.lormenia.datarecovery.data.order.OrderItemDto

class OrderRowContent(private val items: List<OrderItemDto>,
                      private val onOrderSelected: (OrderItemDto) -> Unit,) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val order = items[index]
        // The lambda captures this row's order, so selection reports exactly the item shown.
        QiyuOrderPickerRow(order, { onOrderSelected(order) })
    }
}

/*
 * Draws the order at items[index] as a picker row, flagged selected when it matches selectedOrder.
 */
package cn.lormenia.datarecovery.ui.complaint

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.lormenia.datarecovery.data.order.OrderItemDto

@Composable
internal fun LazyItemScope.ComplaintRefundOrderPickerItem(
    index: Int,
    items: List<OrderItemDto>,
    selectedOrder: OrderItemDto?,
    onSelect: (OrderItemDto) -> Unit,
) {
    val dto = items[index]
    // Matches on stableId, so a different instance with the same stableId still counts as
    // selected.
    val selected = selectedOrder?.stableId == dto.stableId
    ComplaintRefundOrderPickerRow(
        dto = dto,
        selected = selected,
        onSelect = { onSelect(dto) },
    )
}

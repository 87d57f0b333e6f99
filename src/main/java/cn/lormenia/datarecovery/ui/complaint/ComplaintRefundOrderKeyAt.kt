/*
 * Maps an index to a non-null key by applying key to the order at items[index].
 */
package cn.lormenia.datarecovery.ui.complaint

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal class ComplaintRefundOrderKeyAt(
    private val key: (OrderItemDto) -> Any,
    private val items: List<OrderItemDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

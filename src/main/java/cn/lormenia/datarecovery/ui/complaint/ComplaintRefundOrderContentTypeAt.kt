/*
 * Adapts a per-order contentType function to an index lookup, reading items[index] on each call.
 */
package cn.lormenia.datarecovery.ui.complaint

import cn.lormenia.datarecovery.data.order.OrderItemDto

internal class ComplaintRefundOrderContentTypeAt(
    private val contentType: (OrderItemDto) -> Any?,
    private val items: List<OrderItemDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Builds the display list of complaint and refund records from two sources: the standalone
 * after-sale list and the services nested inside each order. Each kept record is paired with an
 * order summary, and the result is newest first.
 */
@file:JvmName("ComplaintListViewModelKt")

package cn.lormenia.datarecovery.ui.complaint

import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.ServiceRequestItemDto
import cn.lormenia.datarecovery.data.order.ServiceRequestOrderDto

/**
 * 合并售后列表与订单详情中的 `services`，仅保留投诉/退款售后记录，按记录 id 去重，并按创建时间倒序排列。
 */
fun mergeAfterSaleRecordsForDisplay(
    services: List<ServiceRequestItemDto>,
    orders: List<OrderItemDto>
): List<AfterSaleRecordItem> {
    // Lookup for services that carry only orderId; orders with blank ids are skipped, and on a
    // duplicate id the later order wins.
    val orderById = orders.mapNotNull { order ->
        order.id?.takeIf { it.isNotBlank() }?.let { id -> id to order.toServiceRequestOrder() }
    }.toMap()
    val out = mutableListOf<AfterSaleRecordItem>()
    val seen = mutableSetOf<String>()

    // Order resolution priority: the service's own order, then the enclosing order, then a lookup
    // by orderId.
    fun append(service: ServiceRequestItemDto, orderCtx: ServiceRequestOrderDto?) {
        if (service.type != "complaint" && service.type != "refund") return
        // Falls back to stableId when id is blank; the first occurrence wins, so an entry from the
        // standalone list beats its nested copy inside an order.
        val key = service.id?.takeIf { it.isNotBlank() } ?: service.stableId
        if (!seen.add(key)) return
        val resolvedOrder = service.order
            ?: orderCtx
            ?: service.orderId?.let { orderById[it] }
        out.add(AfterSaleRecordItem(service = service, order = resolvedOrder))
    }

    services.forEach { append(it, null) }
    orders.forEach { order ->
        val orderCtx = order.toServiceRequestOrder()
        (order.services ?: emptyList()).forEach { append(it, orderCtx) }
    }
    // createdAt is compared as text; records without it become "" and sort last.
    return out.sortedByDescending { it.service.createdAt ?: "" }
}

/**
 * Price falls back to recoveryPlanPrice and refundStatus to effectiveRefundStatus when the primary
 * field is null.
 */
private fun OrderItemDto.toServiceRequestOrder(): ServiceRequestOrderDto = ServiceRequestOrderDto(
    id = id,
    orderNo = orderNo,
    title = title,
    price = price ?: recoveryPlanPrice,
    status = status,
    refundStatus = refundStatus ?: effectiveRefundStatus
)

/*
 * Pairs a service request with its order, which may be absent; stableId comes from the service
 * alone.
 */
package cn.lormenia.datarecovery.ui.complaint

import cn.lormenia.datarecovery.data.order.ServiceRequestItemDto
import cn.lormenia.datarecovery.data.order.ServiceRequestOrderDto

data class AfterSaleRecordItem(
    val service: ServiceRequestItemDto,
    val order: ServiceRequestOrderDto?,
) {
    val stableId: String
        get() = service.stableId
}

package cn.lormenia.datarecovery.ui.complaint

import cn.lormenia.datarecovery.data.order.OrderItemDto

/** 订单列表默认的 contentType：对任意元素都返回 null。 */
internal val ComplaintRefundOrderNullType = { _: OrderItemDto? -> null }

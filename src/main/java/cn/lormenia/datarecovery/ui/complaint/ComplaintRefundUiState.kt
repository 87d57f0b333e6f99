/*
 * Holds the complaint/refund screen state: the order list and selection, the form fields, the
 * uploaded images and busy flags, plus a one-time result message and success flag.
 */
package cn.lormenia.datarecovery.ui.complaint

import cn.lormenia.datarecovery.data.order.OrderItemDto

/**
 * requestType is only ever "complaint" or "refund" when set through the view model.
 */
data class ComplaintRefundUiState(
    val isLoadingOrders: Boolean = false,
    val orders: List<OrderItemDto> = emptyList(),
    val selectedOrder: OrderItemDto? = null,
    val requestType: String = "complaint",
    val contactInfo: String = "",
    val descriptionText: String = "",
    val uploadedImages: List<ComplaintRefundUploadedImage> = emptyList(),
    val isUploading: Boolean = false,
    val isSubmitting: Boolean = false,
    val actionMessage: String? = null,
    val submitSucceeded: Boolean = false,
)

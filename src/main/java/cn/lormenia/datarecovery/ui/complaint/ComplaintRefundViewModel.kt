/*
 * Drives the complaint/refund form. loadOrders fills the selectable orders; the update and select
 * methods edit fields, and uploadImages and submit run network work in viewModelScope. All of them
 * write one MutableStateFlow through copy, so fields they don't touch survive. isUploading and
 * isSubmitting are set before each coroutine starts, so an upload or submit is refused while
 * either one runs. After a result is shown, the screen calls consumeActionMessage.
 */
package cn.lormenia.datarecovery.ui.complaint

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.complaint.ComplaintRepository
import cn.lormenia.datarecovery.data.complaint.ComplaintRequest
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.upload.UploadRepository
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ComplaintRefundViewModel(
    private val orderRepository: OrderRepository = OrderRepository(),
    private val complaintRepository: ComplaintRepository = ComplaintRepository(),
    private val uploadRepository: UploadRepository = UploadRepository(),
) : ViewModel() {
    private val _uiState = MutableStateFlow(ComplaintRefundUiState())
    val uiState: StateFlow<ComplaintRefundUiState> = _uiState.asStateFlow()

    fun loadOrders(
        authorization: String?,
        fallbackContact: String?,
        preselectedOrder: OrderItemDto? = null,
    ) {
        // A blank token counts as logged out, the same as null.
        val token = authorization?.takeIf { it.isNotBlank() }
        // The contact comes from fallbackContact, then the preselected order's phone, then "".
        val contact = fallbackContact?.takeIf { it.isNotBlank() }
            ?: preselectedOrder?.contactPhone?.takeIf { it.isNotBlank() }
            ?: ""
        if (token == null) {
            // When logged out, the whole state is replaced rather than copied, so any earlier
            // selection, text and images are dropped.
            _uiState.value = ComplaintRefundUiState(
                contactInfo = contact,
                actionMessage = appLocalized("请先登录后再申请售后"),
            )
            return
        }
        viewModelScope.launch {
            // A contact the user already typed is kept; the fallback only fills a blank field.
            _uiState.update { it.copy(isLoadingOrders = true, contactInfo = it.contactInfo.ifBlank { contact }, actionMessage = null, submitSucceeded = false) }
            orderRepository.loadOrders(authorization = token).onSuccess { orders ->
                val selectableOrders = orders.filter { it.isComplaintRefundSelectable() }
                // A preselected order only needs an eligible status. It skips the three-hour
                // window, so it can appear even when the normal filter would hide it.
                val preselected = preselectedOrder?.takeIf { it.isPreselectedAfterSaleSelectable() }
                // Orders are matched by stableId. The preselected order goes in front only if the
                // loaded list lacks it, so it never appears twice.
                val nextOrders = if (preselected != null && selectableOrders.none { it.stableId == preselected.stableId }) {
                    listOf(preselected) + selectableOrders
                } else {
                    selectableOrders
                }
                _uiState.update {
                    it.copy(
                        isLoadingOrders = false,
                        orders = nextOrders,
                        selectedOrder = preselected ?: it.selectedOrder?.takeIf { current -> nextOrders.any { order -> order.stableId == current.stableId } },
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    // On failure the earlier orders list and selection are left as they were.
                    it.copy(
                        isLoadingOrders = false,
                        actionMessage = friendlyComplaintRefundError(error.message, "订单列表加载失败"),
                    )
                }
            }
        }
    }

    fun selectOrder(order: OrderItemDto) {
        _uiState.update { it.copy(selectedOrder = order, actionMessage = null, submitSucceeded = false) }
    }

    fun updateRequestType(type: String) {
        // Any other value is ignored, with no message.
        if (type in setOf("complaint", "refund")) {
            _uiState.update { it.copy(requestType = type, actionMessage = null) }
        }
    }

    fun updateContactInfo(contactInfo: String) {
        _uiState.update { it.copy(contactInfo = contactInfo, actionMessage = null) }
    }

    fun updateDescription(description: String) {
        _uiState.update { it.copy(descriptionText = description, actionMessage = null) }
    }

    fun uploadImages(context: Context, authorization: String?, uris: List<Uri>) {
        // The early return still posts a login message before exiting.
        val token = authorization?.takeIf { it.isNotBlank() } ?: return _uiState.update {
            it.copy(actionMessage = appLocalized("请先登录后再上传图片"))
        }
        val currentState = _uiState.value
        // This returns with no message. A second pick during an upload or submit is dropped.
        if (uris.isEmpty() || currentState.isUploading || currentState.isSubmitting) {
            return
        }
        // At most 3 images may be attached in total
        val remainingSlots = 3 - currentState.uploadedImages.size
        // Example: with 3 images already attached, remainingSlots is 0, so this branch shows the
        // limit message.
        if (remainingSlots <= 0) {
            _uiState.update { it.copy(actionMessage = appLocalized("最多添加 3 张图片")) }
            return
        }
        // isUploading is set before launch, so a second call made right away sees it and returns
        // at the guard above.
        _uiState.update { it.copy(isUploading = true, actionMessage = null, submitSucceeded = false) }
        viewModelScope.launch {
            val uploaded = mutableListOf<ComplaintRefundUploadedImage>()
            var failureMessage: String? = null
            // Extra URIs are dropped. With 1 image attached and 4 picked, only the first 2 are
            // uploaded. Uploads run one after another, and a failure skips only that image.
            uris.take(remainingSlots).forEachIndexed { index, uri ->
                val bytes = runCatching {
                    // bytes is null both when openInputStream returns null and when reading
                    // throws; either way this image is skipped.
                    context.contentResolver.openInputStream(uri)?.use { input -> input.readBytes() }
                }.getOrNull() ?: run {
                    failureMessage = appLocalized("图片读取失败")
                    return@forEachIndexed
                }
                // Unknown MIME types fall back to image/jpeg, and the extension falls back to jpg.
                val contentType = context.contentResolver.getType(uri) ?: "image/jpeg"
                val extension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(contentType)
                    ?.takeIf(String::isNotBlank)
                    ?: "jpg"
                // The index keeps names distinct when two images get the same millisecond.
                val fileName = "complaint_refund_${System.currentTimeMillis()}_$index.$extension"
                // failureMessage is overwritten each time, so only the last failure is shown even
                // if earlier images failed too.
                uploadRepository.uploadImage(
                    authorization = token,
                    bytes = bytes,
                    fileName = fileName,
                    mimeType = contentType,
                ).onSuccess { response ->
                    val url = response.url?.takeIf(String::isNotBlank)
                    if (url == null) {
                        failureMessage = appLocalized("图片上传返回地址为空")
                    } else {
                        uploaded += ComplaintRefundUploadedImage(localUri = uri.toString(), remoteUrl = url)
                    }
                }.onFailure { error ->
                    failureMessage = appLocalized("图片上传失败：") + friendlyComplaintRefundError(error.message, "图片上传失败", "请先登录后再上传图片")
                }
            }
            // take(3) caps the list again when the coroutine writes its result to the state.
            _uiState.update { state ->
                state.copy(
                    isUploading = false,
                    uploadedImages = (state.uploadedImages + uploaded).take(3),
                    actionMessage = failureMessage,
                )
            }
        }
    }

    fun removeImage(image: ComplaintRefundUploadedImage) {
        // Removal is blocked while busy, so the list can't change under a running upload or
        // submit.
        if (_uiState.value.isUploading || _uiState.value.isSubmitting) {
            return
        }
        // Images are compared by data-class equality on both URIs, so every identical entry is
        // removed.
        _uiState.update { state ->
            state.copy(uploadedImages = state.uploadedImages.filterNot { it == image }, actionMessage = null)
        }
    }

    fun submit(authorization: String?) {
        // Validation runs in order: token, then order id, then description. Only after that are
        // busy calls dropped silently, so a busy submit can still show a validation message.
        val token = authorization?.takeIf { it.isNotBlank() } ?: return _uiState.update {
            it.copy(actionMessage = appLocalized("请先登录后再申请售后"))
        }
        // This snapshot feeds both the request and the success message, so edits made after this
        // point don't change what is sent.
        val currentState = _uiState.value
        val relatedOrderId = currentState.selectedOrder?.id?.takeIf { it.isNotBlank() }
        val description = currentState.descriptionText.trim()
        if (relatedOrderId == null) {
            _uiState.update { it.copy(actionMessage = appLocalized("请选择关联订单")) }
            return
        }
        if (description.isBlank()) {
            _uiState.update { it.copy(actionMessage = appLocalized("请填写描述内容")) }
            return
        }
        if (currentState.isUploading || currentState.isSubmitting) {
            return
        }
        // Blank remote URLs are filtered out. uploadImages never adds a blank one, so this only
        // guards the list.
        val uploadedUrls = currentState.uploadedImages.map { image -> image.remoteUrl }.filter(String::isNotBlank)
        _uiState.update { it.copy(isSubmitting = true, actionMessage = null, submitSucceeded = false) }
        viewModelScope.launch {
            // The trimmed description is sent as both content and description. Blank contact and an
            // empty image list are sent as null.
            complaintRepository.createComplaint(
                authorization = token,
                request = ComplaintRequest(
                    type = currentState.requestType,
                    orderId = relatedOrderId,
                    content = description,
                    description = description,
                    contact = currentState.contactInfo.trim().takeIf(String::isNotEmpty),
                    images = uploadedUrls.takeIf { it.isNotEmpty() },
                ),
            ).onSuccess {
                // On success the form fields and images are cleared. orders and requestType are
                // kept for another request.
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        selectedOrder = null,
                        contactInfo = "",
                        descriptionText = "",
                        uploadedImages = emptyList(),
                        actionMessage = if (currentState.requestType == "refund") {
                            appLocalized("退款申请已提交，我们会尽快处理！")
                        } else {
                            appLocalized("投诉提交成功，我们会尽快处理！")
                        },
                        submitSucceeded = true,
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    // On failure the form is kept as it was so the user can retry.
                    it.copy(
                        isSubmitting = false,
                        actionMessage = appLocalized("提交失败：") + friendlyComplaintRefundError(error.message, "售后申请提交失败", "请先登录后再申请售后"),
                    )
                }
            }
        }
    }

    /**
     * Clearing submitSucceeded here makes the success flag a one-time signal.
     */
    fun consumeActionMessage() {
        // The message is cleared here as well, so a later recomposition doesn't show it again.
        _uiState.update { it.copy(actionMessage = null, submitSucceeded = false) }
    }
}


// Selectable only within three hours of the payment (or update / creation) time.
private fun OrderItemDto.isComplaintRefundSelectable(): Boolean {
    // Orders in any other status are never selectable.
    if (statusKey !in setOf("paid", "processing")) return false
    val now = System.currentTimeMillis()
    // The first of paidAt, updatedAt and createdAt that parses is used. If none parse, the order
    // is rejected.
    val reference = parseApiTimeMillis(paidAt) ?: parseApiTimeMillis(updatedAt) ?: parseApiTimeMillis(createdAt)
    if (reference != null) {
        // The window is 10,800,000 ms. An order paid 2 h ago passes, and one paid 3 h 1 min ago
        // fails. A reference time in the future gives a negative difference and passes.
        if (now - reference <= 3L * 60L * 60L * 1000L) {
            return true
        }
    }
    return false
}

private fun OrderItemDto.isPreselectedAfterSaleSelectable(): Boolean {
    // Unlike the normal filter, "completed" is accepted and no time is checked.
    return statusKey in setOf("paid", "processing", "completed")
}

private fun parseApiTimeMillis(value: String?): Long? {
    // Null, empty and all-space values all give null.
    val input = value?.trim().orEmpty()
    if (input.isEmpty()) return null
    // Patterns are tried in order. The X patterns read an offset from the text. The quoted 'Z' and
    // space-separated patterns have no offset, so their text is read as UTC through the zone set
    // below.
    val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSX",
        "yyyy-MM-dd'T'HH:mm:ssX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd HH:mm:ss",
    )
    for (pattern in patterns) {
        val parsed = runCatching {
            // A new SimpleDateFormat is built for each try and never shared across threads.
            SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.parse(input)?.time
        }.getOrNull()
        if (parsed != null) return parsed
    }
    return null
}

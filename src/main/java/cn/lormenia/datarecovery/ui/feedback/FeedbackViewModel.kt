/*
 * Keeps the feedback screen's state: it uploads up to three picked images one at a time, collects
 * their remote URLs, and then sends the feedback text with those URLs. All progress, results and
 * messages live in one state flow that the UI observes. The isUploading and isSubmitting flags
 * stop overlapping work, and submitting is refused while an upload batch is still running. After
 * showing an actionMessage, the UI is expected to call consumeActionMessage.
 */
package cn.lormenia.datarecovery.ui.feedback

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.feedback.FeedbackRepository
import cn.lormenia.datarecovery.data.feedback.FeedbackRequest
import cn.lormenia.datarecovery.data.upload.UploadRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Cap on images across all calls combined; uploadImages subtracts those already uploaded before
 * taking new ones.
 */
private const val MAX_FEEDBACK_IMAGE_COUNT = 3

class FeedbackViewModel(
    private val feedbackRepository: FeedbackRepository = FeedbackRepository(),
    private val uploadRepository: UploadRepository = UploadRepository()
) : ViewModel() {
    /**
     * Every change goes through update, which applies atomically, so coroutine results and UI
     * calls do not overwrite each other.
     */
    private val _uiState = MutableStateFlow(FeedbackUiState())
    val uiState: StateFlow<FeedbackUiState> = _uiState.asStateFlow()

    fun uploadImages(context: Context, authorization: String?, uris: List<Uri>) {
        // A missing or blank authorization returns before any flag is set, so there is nothing to
        // reset.
        val safeAuthorization = authorization?.takeIf { it.isNotBlank() }
            ?: run {
                _uiState.update { it.copy(actionMessage = appLocalized("请先登录后再上传图片")) }
                return
            }
        // A second call during a running batch, or an empty pick, is ignored without a message.
        if (_uiState.value.isUploading || uris.isEmpty()) return
        val remainingCount = MAX_FEEDBACK_IMAGE_COUNT - _uiState.value.uploadedImages.size
        if (remainingCount <= 0) {
            _uiState.update { it.copy(actionMessage = appLocalized("最多添加 3 张图片")) }
            return
        }
        // Example: with 1 image already uploaded and 4 picked, remainingCount is 2, so only the
        // first 2 are uploaded and the rest are dropped silently.
        val availableUris = uris.take(remainingCount)
        // Clears submitSucceeded so an earlier success is not shown again.
        _uiState.update { it.copy(isUploading = true, actionMessage = null, submitSucceeded = false) }
        viewModelScope.launch {
            val uploadedImages = mutableListOf<UploadedFeedbackImage>()
            var lastErrorMessage: String? = null
            // Uploads run in sequence, and a failed image does not stop the others; only the last
            // error is kept.
            availableUris.forEachIndexed { index, uri ->
                val bytes = runCatching {
                    // A null stream and a thrown exception both leave bytes null.
                    context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                }.getOrNull()
                if (bytes == null) {
                    lastErrorMessage = appLocalized("图片读取失败")
                    return@forEachIndexed
                }
                // Falls back to JPEG when the resolver reports no type, and to jpg when the type
                // has no known extension.
                val mimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
                val extension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(mimeType)
                    ?.takeIf { it.isNotBlank() }
                    ?: "jpg"
                // The index keeps names distinct within a batch even when the timestamps match.
                val fileName = "feedback_${System.currentTimeMillis()}_$index.$extension"
                uploadRepository.uploadImage(
                    authorization = safeAuthorization,
                    bytes = bytes,
                    fileName = fileName,
                    mimeType = mimeType
                ).onSuccess { response ->
                    val remoteUrl = response.url?.takeIf { it.isNotBlank() }
                    // A success with a blank or missing URL is treated as an error and adds no
                    // image.
                    if (remoteUrl != null) {
                        uploadedImages += UploadedFeedbackImage(
                            localUri = uri.toString(),
                            remoteUrl = remoteUrl
                        )
                    } else {
                        lastErrorMessage = appLocalized("图片上传返回地址为空")
                    }
                }.onFailure { error ->
                    lastErrorMessage = appLocalized("图片上传失败：") + friendlyFeedbackError(
                        error.message,
                        fallbackKey = "图片上传失败",
                        authRequiredKey = "请先登录后再上传图片"
                    )
                }
            }
            // Appends to the current state rather than to a copy taken at the start, so removals
            // made during the upload are kept. actionMessage becomes null if every image
            // succeeded.
            _uiState.update { state ->
                state.copy(
                    uploadedImages = state.uploadedImages + uploadedImages,
                    isUploading = false,
                    actionMessage = lastErrorMessage
                )
            }
        }
    }

    /**
     * Only removes the image from the local list; nothing is removed on the server.
     */
    fun removeImage(image: UploadedFeedbackImage) {
        _uiState.update { state ->
            state.copy(uploadedImages = state.uploadedImages.filterNot { it == image })
        }
    }

    fun submitFeedback(
        authorization: String?,
        type: String,
        issueType: String,
        content: String,
        contact: String
    ) {
        // Checks run in this order: login, then content, then busy flags.
        val safeAuthorization = authorization?.takeIf { it.isNotBlank() }
            ?: run {
                _uiState.update { it.copy(actionMessage = appLocalized("请先登录后再提交反馈")) }
                return
            }
        if (content.isBlank()) {
            _uiState.update { it.copy(actionMessage = appLocalized("请填写反馈内容")) }
            return
        }
        // Blocks submitting mid-upload, so images still uploading cannot be left out.
        if (_uiState.value.isSubmitting || _uiState.value.isUploading) return
        // The URLs are captured now, so images removed after this point are still sent.
        val imageUrls = _uiState.value.uploadedImages
            .mapNotNull { image -> image.remoteUrl.takeIf(String::isNotBlank) }
        _uiState.update { it.copy(isSubmitting = true, actionMessage = null, submitSucceeded = false) }
        viewModelScope.launch {
            // Blank optional fields and an empty image list are sent as null.
            feedbackRepository.submitFeedback(
                authorization = safeAuthorization,
                request = FeedbackRequest(
                    type = type,
                    issueType = issueType.trim().takeIf(String::isNotEmpty),
                    content = content.trim(),
                    contact = contact.trim().takeIf(String::isNotEmpty),
                    images = imageUrls.takeIf(List<String>::isNotEmpty)
                )
            ).onSuccess {
                // Clears the images so the form starts fresh for the next feedback.
                _uiState.update {
                    it.copy(
                        uploadedImages = emptyList(),
                        isSubmitting = false,
                        actionMessage = appLocalized("反馈提交成功，感谢您的反馈！"),
                        submitSucceeded = true
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    // Keeps the uploaded images so the user can retry without uploading again.
                    it.copy(
                        isSubmitting = false,
                        actionMessage = appLocalized("提交失败：") + friendlyFeedbackError(
                            error.message,
                            fallbackKey = "反馈提交失败",
                            authRequiredKey = "请先登录后再提交反馈"
                        )
                    )
                }
            }
        }
    }

    /**
     * Also resets submitSucceeded, so success handling runs once per submit.
     */
    fun consumeActionMessage() {
        _uiState.update { it.copy(actionMessage = null, submitSucceeded = false) }
    }
}

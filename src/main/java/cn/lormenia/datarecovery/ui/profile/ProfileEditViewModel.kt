/*
 * Drives a profile edit screen through one StateFlow of ProfileEditUiState, covering avatar
 * upload, saving the nickname and avatar, and binding a WeChat account. Each action first needs a
 * non-blank authorization token and otherwise just sets actionMessage and returns. It then sets a
 * busy flag, clears the previous message and result, and runs the network work in viewModelScope.
 * Upload and save block each other through their flags, while binding checks only its own flag.
 * Results land in one-shot fields (actionMessage, savedUser, wechatBoundUser) that the screen
 * clears through the consume methods once handled.
 */
package cn.lormenia.datarecovery.ui.profile

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.core.auth.WeChatAuthException
import cn.lormenia.datarecovery.core.auth.WeChatAuthLauncher
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.upload.UploadRepository
import cn.lormenia.datarecovery.ui.auth.friendlyWeChatLoginError
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Both repositories default to new instances, so callers such as tests can pass their own through
 * the constructor.
 */
class ProfileEditViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
    private val uploadRepository: UploadRepository = UploadRepository()
) : ViewModel() {
    /**
     * Every change goes through update, so each copy is built from the latest state rather than a
     * value read earlier.
     */
    private val _uiState = MutableStateFlow(ProfileEditUiState())
    val uiState: StateFlow<ProfileEditUiState> = _uiState.asStateFlow()

    /**
     * Reads the picked image through the content resolver, uploads it, and stores the returned URL
     * so a later saveProfile call can pass it as avatarUrl.
     */
    fun uploadAvatar(
        context: Context,
        authorization: String?,
        uri: Uri
    ) {
        // A null or blank token returns before any flag is set, so nothing is left marked busy.
        val token = authorization?.takeIf { it.isNotBlank() } ?: run {
            _uiState.update { it.copy(actionMessage = appLocalized("请先登录后再上传头像")) }
            return
        }
        // Ignoring the call while a save or another upload runs keeps uploadedAvatarUrl from
        // changing under a request already in flight.
        if (_uiState.value.isUploadingAvatar || _uiState.value.isSaving) {
            return
        }
        // Clearing savedUser here keeps an earlier save result from being handled again while the
        // upload runs.
        _uiState.update {
            it.copy(
                isUploadingAvatar = true,
                actionMessage = null,
                savedUser = null
            )
        }
        viewModelScope.launch {
            // An exception while opening or reading, and a null stream from openInputStream, both
            // end as null bytes and the same read-failure message.
            val bytes = runCatching {
                context.contentResolver.openInputStream(uri)?.use { input ->
                    input.readBytes()
                }
            }.getOrNull()
            if (bytes == null) {
                _uiState.update {
                    it.copy(
                        isUploadingAvatar = false,
                        actionMessage = appLocalized("图片读取失败")
                    )
                }
                return@launch
            }
            // With no type from the resolver the upload is labelled image/jpeg; an unmapped or
            // blank extension falls back to jpg, so image/png gives "png" while an unknown type
            // gives "jpg".
            val contentType = context.contentResolver.getType(uri) ?: "image/jpeg"
            val extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(contentType)
                ?.takeIf { it.isNotBlank() }
                ?: "jpg"
            val result = uploadRepository.uploadImage(
                authorization = token,
                bytes = bytes,
                fileName = "profile_avatar_${System.currentTimeMillis()}.$extension",
                mimeType = contentType
            )
            result.onSuccess { response ->
                val uploadedUrl = response.url?.takeIf { it.isNotBlank() }
                _uiState.update {
                    // A successful response with a blank or missing url counts as a failure, and
                    // the previous uploadedAvatarUrl is kept.
                    if (uploadedUrl == null) {
                        it.copy(
                            isUploadingAvatar = false,
                            actionMessage = appLocalized("头像上传返回地址为空")
                        )
                    } else {
                        // The local uri is stored only once the server URL exists, so the preview
                        // and uploadedAvatarUrl change together.
                        it.copy(
                            isUploadingAvatar = false,
                            uploadedAvatarUrl = uploadedUrl,
                            localAvatarUri = uri.toString(),
                            actionMessage = null
                        )
                    }
                }
            }
            // Every branch of the coroutine resets isUploadingAvatar, so a later upload or save is
            // not blocked after a failure.
            result.onFailure { error ->
                _uiState.update {
                    it.copy(
                        isUploadingAvatar = false,
                        actionMessage = "${appLocalized("头像上传失败：")}${friendlyProfileEditError(error.message, "图片上传失败", "请先登录后再上传头像")}"
                    )
                }
            }
        }
    }

    /**
     * Nickname checks run before the busy check, so invalid input always gets a message even while
     * another request is running.
     */
    fun saveProfile(
        authorization: String?,
        nickname: String,
        avatarUrl: String?
    ) {
        val token = authorization?.takeIf { it.isNotBlank() } ?: run {
            _uiState.update { it.copy(actionMessage = appLocalized("请先登录后再编辑资料")) }
            return
        }
        // Trimming comes before both checks and the request, so "  Ann  " is sent as "Ann" and a
        // name of only spaces counts as empty.
        val trimmedNickname = nickname.trim()
        if (trimmedNickname.isEmpty()) {
            _uiState.update { it.copy(actionMessage = appLocalized("请输入昵称")) }
            return
        }
        // String.length counts UTF-16 chars of the trimmed text: 30 passes and 31 is rejected.
        if (trimmedNickname.length > 30) {
            _uiState.update { it.copy(actionMessage = appLocalized("昵称不能超过30个字符")) }
            return
        }
        if (_uiState.value.isSaving || _uiState.value.isUploadingAvatar) {
            return
        }
        _uiState.update {
            it.copy(
                isSaving = true,
                actionMessage = null,
                savedUser = null
            )
        }
        viewModelScope.launch {
            // avatarUrl is passed exactly as given, null included; nothing here checks or trims
            // it.
            val result = authRepository.updateProfile(
                authorization = token,
                nickname = trimmedNickname,
                avatar = avatarUrl
            )
            // savedUser stays set until consumeSavedUser clears it or a new upload or save starts.
            result.onSuccess { user ->
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        actionMessage = null,
                        savedUser = user
                    )
                }
            }
            result.onFailure { error ->
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        actionMessage = "${appLocalized("保存失败：")}${friendlyProfileEditError(error.message, "资料修改失败", "请先登录后再编辑资料")}"
                    )
                }
            }
        }
    }

    /**
     * Gets an auth code from WeChatAuthLauncher and sends it with the token to
     * authRepository.bindWeChat; the outcome shows up as wechatBoundUser plus actionMessage.
     */
    fun bindWeChat(
        context: Context,
        authorization: String?
    ) {
        val token = authorization?.takeIf { it.isNotBlank() } ?: run {
            _uiState.update { it.copy(actionMessage = appLocalized("请先登录后再编辑资料")) }
            return
        }
        // Only a bind already running blocks a new one; an upload or save in progress does not.
        if (_uiState.value.isBindingWechat) {
            return
        }

        _uiState.update {
            it.copy(
                isBindingWechat = true,
                actionMessage = null,
                wechatBoundUser = null
            )
        }
        viewModelScope.launch {
            // runCatching wraps both the code request and the repository call, so a thrown
            // exception reaches the outer onFailure, while a failed Result from bindWeChat reaches
            // the inner one.
            runCatching {
                val code = WeChatAuthLauncher(context).requestAuthCode()
                authRepository.bindWeChat(
                    authorization = token,
                    code = code
                )
            }.onSuccess { result ->
                result.onSuccess { user ->
                    _uiState.update {
                        it.copy(
                            isBindingWechat = false,
                            actionMessage = appLocalized("微信绑定成功"),
                            wechatBoundUser = user
                        )
                    }
                }.onFailure { throwable ->
                    _uiState.update {
                        // A null message, or one that is blank after trimming, falls back to the
                        // generic localized failure text.
                        it.copy(
                            isBindingWechat = false,
                            actionMessage = throwable.message?.trim().orEmpty().ifEmpty {
                                appLocalized("微信绑定失败")
                            }
                        )
                    }
                }
            }.onFailure { error ->
                val message = when (error) {
                    is TimeoutCancellationException -> appLocalized("微信登录超时，请重新登录")
                    is WeChatAuthException -> friendlyWeChatLoginError(error.message)
                    else -> friendlyWeChatLoginError(error.message)
                }
                // The message was chosen above: a TimeoutCancellationException gets its own text,
                // and any other error is mapped from its message by friendlyWeChatLoginError.
                _uiState.update {
                    it.copy(
                        isBindingWechat = false,
                        actionMessage = message
                    )
                }
            }
        }
    }

    /**
     * The screen calls this after showing a message, because a StateFlow hands its latest value to
     * every new collector and the message would otherwise show again.
     */
    fun consumeActionMessage() {
        _uiState.update { it.copy(actionMessage = null) }
    }

    /**
     * Clears the save result once the screen has acted on it, so it is handled only once.
     */
    fun consumeSavedUser() {
        _uiState.update { it.copy(savedUser = null) }
    }

    /**
     * Clears the bound user once the screen has applied it, so a later collection does not repeat
     * it.
     */
    fun consumeWeChatBoundUser() {
        _uiState.update { it.copy(wechatBoundUser = null) }
    }
}

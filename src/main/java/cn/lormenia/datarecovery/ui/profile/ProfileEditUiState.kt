/*
 * Holds profile-edit screen state: local and uploaded avatar addresses, busy flags for upload,
 * save and WeChat binding, a message, and the users returned by save or bind.
 */
package cn.lormenia.datarecovery.ui.profile

import cn.lormenia.datarecovery.data.auth.AuthUserDto

data class ProfileEditUiState(
    val localAvatarUri: String? = null,
    val uploadedAvatarUrl: String? = null,
    val isUploadingAvatar: Boolean = false,
    val isSaving: Boolean = false,
    val isBindingWechat: Boolean = false,
    val actionMessage: String? = null,
    val savedUser: AuthUserDto? = null,
    val wechatBoundUser: AuthUserDto? = null
)

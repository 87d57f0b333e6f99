/*
 * Immutable snapshot of the phone screen's busy flags, send counter, pending message and success
 * result.
 */
package cn.lormenia.datarecovery.ui.profile

data class ChangePhoneUiState(
    val isSendingCode: Boolean = false,
    val isSubmitting: Boolean = false,
    val sentCodeSerial: Int = 0,
    val actionMessage: String? = null,
    val success: ChangePhoneSuccess? = null,
)

package cn.lormenia.datarecovery.ui.profile

/**
 * Pairs a displayed title with a type string. Both are unchecked text.
 */
private data class ProfileAgreementDestination(
    val title: String,
    val type: String,
)

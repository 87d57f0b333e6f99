/*
 * The state starts as loading, with no records and no error message.
 */
package cn.lormenia.datarecovery.ui.complaint

data class ComplaintListUiState(
    val isLoading: Boolean = true,
    val records: List<AfterSaleRecordItem> = emptyList(),
    val errorMessage: String? = null,
)

/*
 * Order-card payload sent to the chat as JSON. Only the title, order number and description decide
 * whether the card can be sent.
 */
package cn.lormenia.datarecovery.core.customer

data class QiyuOrderCardData(
    val title: String,
    val orderNo: String,
    val price: String,
    val status: String,
    val time: String,
    val desc: String,
    val note: String,
    val info: String,
    val orderStageType: Int,
    val iconUrl: String? = null,
    val recoveryProjectId: String? = null
) {
    /**
     * Price, status, time and the other fields may be blank.
     */
    val isSendable: Boolean
        get() = title.isNotBlank() && orderNo.isNotBlank() && desc.isNotBlank()
}

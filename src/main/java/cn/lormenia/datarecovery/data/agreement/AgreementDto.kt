/*
 * Wire shape of one agreement; every field is nullable and defaults to null.
 */
package cn.lormenia.datarecovery.data.agreement

data class AgreementDto(
    val id: String? = null,
    val type: String? = null,
    val title: String? = null,
    val content: String? = null,
    val version: String? = null,
    val updatedAt: String? = null,
)

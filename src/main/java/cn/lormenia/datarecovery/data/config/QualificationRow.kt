/*
 * Pairs a display title with an optional link URL for one row.
 */
package cn.lormenia.datarecovery.data.config

data class QualificationRow(
    val title: String,
    val url: String? = null,
)

/*
 * Display data for one home info card; a blank body hides its line, and a null imageUrl leaves the
 * image slot empty.
 */
package cn.lormenia.datarecovery.ui.home

data class HomeInfoCardUi(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val body: String = "",
    val imageUrl: String? = null,
)

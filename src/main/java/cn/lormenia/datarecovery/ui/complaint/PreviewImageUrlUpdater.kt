package cn.lormenia.datarecovery.ui.complaint

import androidx.compose.runtime.MutableState

// Stores the normalized URL of the tapped image so the preview can show it.
internal class PreviewImageUrlUpdater(
    private val previewImageUrlDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        // Stores the normalized form, never the raw url passed in by the card.
        previewImageUrlDelegate.value = normalizeAfterSaleImageUrl(url)
    }
}

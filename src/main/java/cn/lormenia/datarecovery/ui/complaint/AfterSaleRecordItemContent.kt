/*
 * Draws the record card at a list index and passes it a callback that stores a tapped image's
 * normalized URL in the shared preview state.
 */
package cn.lormenia.datarecovery.ui.complaint

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Renders one after-sale record row of the lazy list.
class AfterSaleRecordItemContent(
    private val items: List<AfterSaleRecordItem>,
    private val previewImageUrlDelegate: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        // The updater is remembered without keys, so each slot keeps its first instance.
        AfterSaleRecordCard(
            item,
            remember { PreviewImageUrlUpdater(previewImageUrlDelegate) },
        )
    }
}

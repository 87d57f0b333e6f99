/*
 * Turns a per-item content type function into an index lookup over items; an index outside items
 * throws.
 */
package cn.lormenia.datarecovery.ui.complaint

class ItemContentTypeFunction(
    private val contentType: (AfterSaleRecordItem) -> Any?,
    private val items: List<AfterSaleRecordItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

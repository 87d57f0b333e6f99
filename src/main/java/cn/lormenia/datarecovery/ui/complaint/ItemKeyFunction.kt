/*
 * The same adapter for keys maps an index to its item, then to that item's key.
 */
package cn.lormenia.datarecovery.ui.complaint

class ItemKeyFunction(
    private val key: (AfterSaleRecordItem) -> Any,
    private val items: List<AfterSaleRecordItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

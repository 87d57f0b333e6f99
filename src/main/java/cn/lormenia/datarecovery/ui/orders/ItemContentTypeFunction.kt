/*
 * Turns an item-to-content-type lambda into an index lookup over a fixed list.
 */
package cn.lormenia.datarecovery.ui.orders

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

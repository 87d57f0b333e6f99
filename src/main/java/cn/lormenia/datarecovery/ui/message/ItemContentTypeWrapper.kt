/*
 * Turns an item-based contentType lambda into an index-based one over a fixed list.
 */
package cn.lormenia.datarecovery.ui.message

/**
 * LazyList items 的 contentType 函数实现。
 */
private class ItemContentTypeWrapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}

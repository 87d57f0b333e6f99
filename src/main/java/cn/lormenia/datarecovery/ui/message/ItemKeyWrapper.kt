/*
 * Turns an item-based key lambda into an index-based one over items.
 */
package cn.lormenia.datarecovery.ui.message

/**
 * LazyList items 的 key 函数实现。
 */
private class ItemKeyWrapper(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}

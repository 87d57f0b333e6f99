/*
 * Maps a list index to the key that the given lambda computes for that item.
 */
package cn.lormenia.datarecovery.ui.orders

class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}

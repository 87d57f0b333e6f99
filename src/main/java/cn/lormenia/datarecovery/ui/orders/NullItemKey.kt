package cn.lormenia.datarecovery.ui.orders

/**
 * A key function that ignores its item and always returns null.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}

package cn.lormenia.datarecovery.ui.message

/**
 * LazyList items 的默认 contentType 函数，始终返回 null。
 */
private object NullItemKey : (Any?) -> Any? {
    /**
     * A null type places every item in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}

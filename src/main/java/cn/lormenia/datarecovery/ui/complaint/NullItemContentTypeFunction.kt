package cn.lormenia.datarecovery.ui.complaint

// Default content type for list items: every item has none.
object NullItemContentTypeFunction : (Any) -> Any? {
    /**
     * Null for every item, so no item is distinguished by content type.
     */
    override fun invoke(item: Any): Any? = null
}

/*
 * Content-type function that returns null for every item, whatever its value.
 */
package cn.lormenia.datarecovery.ui.feedback

internal object FeedbackImageItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

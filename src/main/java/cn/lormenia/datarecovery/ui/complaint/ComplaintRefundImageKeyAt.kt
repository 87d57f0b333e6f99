/*
 * Maps an index to a non-null key by applying key to the image at items[index].
 */
package cn.lormenia.datarecovery.ui.complaint

internal class ComplaintRefundImageKeyAt(
    private val key: (ComplaintRefundUploadedImage) -> Any,
    private val items: List<ComplaintRefundUploadedImage>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/*
 * Adapts a per-image contentType lambda into an index lookup; out-of-range indices throw
 * IndexOutOfBoundsException.
 */
package cn.lormenia.datarecovery.ui.complaint

internal class ComplaintRefundImageContentTypeAt(
    private val contentType: (ComplaintRefundUploadedImage) -> Any?,
    private val items: List<ComplaintRefundUploadedImage>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Adapts a per-item content-type lambda to a lookup by index over a fixed item list.
 */
package cn.lormenia.datarecovery.ui.orders

class ServiceDetailItemContentTypeFunction(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any?
{
  override fun invoke(index: Int): Any?
  {
    return contentType.invoke(items[index])
  }
}

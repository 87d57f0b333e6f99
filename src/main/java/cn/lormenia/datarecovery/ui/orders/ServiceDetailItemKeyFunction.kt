/*
 * Adapts a per-item key lambda to a lookup by index over a fixed item list.
 */
package cn.lormenia.datarecovery.ui.orders

class ServiceDetailItemKeyFunction(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any
{
  override fun invoke(index: Int): Any
  {
    return key.invoke(items[index])
  }
}

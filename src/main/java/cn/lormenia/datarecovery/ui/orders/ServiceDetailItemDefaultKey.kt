package cn.lormenia.datarecovery.ui.orders

// Default per-item content type for the service image list: no content type.
object ServiceDetailItemDefaultKey : (Any?) -> Any?
{
  /**
   * Returns null for every item, so no item gets its own type.
   */
  override fun invoke(item: Any?): Any?
  {
    return null
  }
}

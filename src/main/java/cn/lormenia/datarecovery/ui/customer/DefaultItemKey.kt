/*
 * Maps every value to null, ignoring its input.
 */
package cn.lormenia.datarecovery.ui.customer

object DefaultItemKey : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? = null
}

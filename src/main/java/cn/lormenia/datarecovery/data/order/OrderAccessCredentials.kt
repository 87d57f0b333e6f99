package cn.lormenia.datarecovery.data.order

/**
 * Returns the order's accessCredential unchanged, null included.
 */
fun OrderItemDto.getAccessCredential(): OrderAccessCredential? = accessCredential

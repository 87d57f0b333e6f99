/*
 * Builds an order's guest access credential, returning null unless both guestId and
 * orderAccessToken are present and non-blank.
 */
package cn.lormenia.datarecovery.data.order

val OrderItemDto.accessCredential: OrderAccessCredential?
    get() {
        val guestId = guestId
            ?.takeIf { it.isNotBlank() }
            ?: return null
        val token = orderAccessToken
            ?.takeIf { it.isNotBlank() }
            ?: return null
        return OrderAccessCredential(
            guestId = guestId,
            orderAccessToken = token
        )
    }

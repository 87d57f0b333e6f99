// Stand-in for the ad attribution services, which are not rebuilt here: every call is accepted and nothing is reported.
package cn.lormenia.datarecovery.core.attribution

import android.content.Context
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.payment.PaymentAction

/**
 * Every method here has an empty body or returns a constant, so calls return at once, report
 * nothing and may come in any order.
 */
object AdAttributionService {
    fun configure(context: Context) {}

    fun trackLogin(method: String) {}

    fun trackRegisterIfFirstLogin(userId: String?, method: String, loginCount: Int?, isNewUser: Boolean?) {}

    /**
     * The token and both flags are accepted and ignored; nothing is sent.
     */
    fun reportClickidToBackend(accessToken: String, registerAsNewUser: Boolean, registrationMethod: String) {}

    /** No ad click led here, so there is no click id. */
    fun getCurrentClickidForBackend(): String? = null

    /**
     * The order passed to the checkout and purchase calls is never read.
     */
    fun trackCheckout(order: OrderItemDto) {}

    fun trackPurchase(order: OrderItemDto, action: PaymentAction) {}
}

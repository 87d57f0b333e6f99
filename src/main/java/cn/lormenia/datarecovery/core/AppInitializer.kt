/*
 * Runs the setup held back until consent: attribution is configured first, then customer service
 * is initialised with a callback that starts QiyuOrderPickerActivity with the value it receives.
 */
package cn.lormenia.datarecovery.core

import android.content.Context
import cn.lormenia.datarecovery.core.attribution.AdAttributionService
import cn.lormenia.datarecovery.core.customer.QiyuCustomerService
import cn.lormenia.datarecovery.ui.customer.QiyuOrderPickerActivity

/** Starts what may run only once the user has accepted the required agreements. */
object AppInitializer {
    fun initAfterConsent(context: Context) {
        AdAttributionService.configure(context)
        QiyuCustomerService.init(context) { QiyuOrderPickerActivity.start(it) }
    }
}

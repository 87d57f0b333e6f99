/*
 * Answers whether the required agreements were accepted, and gives false when the flag was never
 * written.
 */
package cn.lormenia.datarecovery.core.attribution

import android.content.Context

object AdAttributionPrivacy {
    /** Reads the consent that the welcome screen stores. */
    fun hasAcceptedRequiredAgreements(context: Context): Boolean =
        context.getSharedPreferences("login_agreement_prefs", Context.MODE_PRIVATE)
            .getBoolean("accepted_required_agreements_v1", false)
}

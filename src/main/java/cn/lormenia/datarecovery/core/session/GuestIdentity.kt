/*
 * Returns a stable guest id for this install: the trimmed stored value, or, when that is missing
 * or blank, a new lowercase UUID prefixed with "android-" that is saved and returned.
 */
package cn.lormenia.datarecovery.core.session

import android.content.Context
import java.util.Locale
import java.util.UUID

object GuestIdentity {
    private const val PREFS_NAME = "jifeng_guest_identity"
    private const val KEY_GUEST_ID = "anonymous.order.guestId"

    fun current(context: Context): String {
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Null or whitespace-only values fall through to generating a new id.
        val existing = prefs.getString(KEY_GUEST_ID, null)?.trim().orEmpty()
        if (existing.isNotEmpty()) {
            return existing
        }

        val generated = "android-${UUID.randomUUID().toString().lowercase(Locale.ROOT)}"
        prefs.edit().putString(KEY_GUEST_ID, generated).apply()
        return generated
    }
}

/*
 * Persists the login session in private SharedPreferences and reads it back, treating blank stored
 * values as absent.
 */
package cn.lormenia.datarecovery.core.session

import android.content.Context

class SessionManager(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("jifeng_session", Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)?.takeIf { it.isNotBlank() }

    /**
     * Because blank counts as missing, the empty strings save writes for a null userId or phone
     * read back as null.
     */
    fun getUserId(): String? = prefs.getString(KEY_USER_ID, null)?.takeIf { it.isNotBlank() }

    fun getPhone(): String? = prefs.getString(KEY_PHONE, null)?.takeIf { it.isNotBlank() }

    fun hasToken(): Boolean = getToken() != null

    /**
     * A token "abc" gives "Bearer abc"; with no token the result is null.
     */
    fun authorizationHeader(): String? = getToken()?.let { "Bearer $it" }

    /**
     * Null userId or phone are stored as empty strings rather than removed.
     */
    fun save(session: AuthSession) {
        prefs.edit()
            .putString(KEY_TOKEN, session.token)
            .putString(KEY_USER_ID, session.userId.orEmpty())
            .putString(KEY_PHONE, session.phone.orEmpty())
            .apply()
    }

    /**
     * Only non-blank arguments overwrite, so null or blank leaves the stored value unchanged and
     * cannot erase a field.
     */
    fun updateUser(userId: String?, phone: String?) {
        prefs.edit()
            .apply {
                if (!userId.isNullOrBlank()) putString(KEY_USER_ID, userId)
                if (!phone.isNullOrBlank()) putString(KEY_PHONE, phone)
            }
            .apply()
    }

    fun clear() {
        // Removes every key in this file, token included.
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_TOKEN = "token"
        const val KEY_USER_ID = "user_id"
        const val KEY_PHONE = "phone"
    }
}

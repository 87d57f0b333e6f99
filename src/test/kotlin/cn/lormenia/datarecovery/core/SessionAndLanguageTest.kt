/*
 * Checks three pieces of app state that must outlast the objects that hold them. SessionManager
 * keeps the token and user through the Android context, so a fresh instance sees them.
 * GuestIdentity returns the same id on repeated calls. AppLanguageManager takes its language from
 * the device locale when initialized. Robolectric supplies the single application context all
 * three use.
 */
package cn.lormenia.datarecovery.core

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cn.lormenia.datarecovery.core.language.AppLanguage
import cn.lormenia.datarecovery.core.language.AppLanguageManager
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.core.session.GuestIdentity
import cn.lormenia.datarecovery.core.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SessionAndLanguageTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun sessionIsSavedReadAsBearerAndCleared() {
        val session = SessionManager(context)
        session.save(AuthSession(token = "t1", userId = null, phone = "13800000000"))
        // A second SessionManager over the same context must read what the first saved, which
        // shows the session is stored rather than held in the instance.
        val reopened = SessionManager(context)
        assertEquals("Bearer t1", reopened.authorizationHeader())
        assertNull(reopened.getUserId())
        // A blank phone must not overwrite the stored one: the next assertions expect the new user
        // id together with the number saved earlier.
        reopened.updateUser(userId = "u1", phone = " ")
        assertEquals("u1", reopened.getUserId())
        assertEquals("13800000000", reopened.getPhone())
        reopened.clear()
        // The token is checked through yet another instance, so clear has to reach the stored
        // data, not only this object.
        assertFalse(SessionManager(context).hasToken())
    }

    @Test
    fun guestIdIsKept() {
        val first = GuestIdentity.current(context)
        assertTrue(first.startsWith("android-"))
        assertEquals(first, GuestIdentity.current(context))
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    fun languageFollowsTheDeviceUntilChosen() {
        AppLanguageManager.initialize(context)
        assertEquals(AppLanguage.Zh, AppLanguageManager.language)
    }
}

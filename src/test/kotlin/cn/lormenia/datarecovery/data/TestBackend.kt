/*
 * Provides the shared test server and a sign-in helper. The lazy server starts BackendStandIn,
 * publishes its baseUrl in a system property, and checks that ApiClient's Retrofit uses that URL.
 * signIn uses the app's own AuthRepository to request an SMS code, reads back the code the server
 * recorded, and logs in with it.
 */
package cn.lormenia.datarecovery.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.data.auth.AuthRepository
import kotlinx.coroutines.runBlocking
import stubs.server.BackendStandIn

/**
 * One backend stand-in per test JVM on a free loopback port. Touch [server] before creating any
 * repository: it sets the base URL that ApiClient reads once.
 */
object TestBackend {
    val server: BackendStandIn by lazy {
        BackendStandIn().also {
            it.start()
            System.setProperty("datarecovery.api.baseUrl", it.baseUrl)
            // If ApiClient already holds a different base URL, every repository would call the
            // wrong host, so this fails at once with the message below.
            check(ApiClient.retrofit.baseUrl().toString() == it.baseUrl) { "ApiClient was built before the stand-in started" }
        }
    }

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Signs in by SMS code as [phone] and returns the Authorization header value. */
    fun signIn(phone: String): String = runBlocking {
        // Touching server ensures it is running before AuthRepository is created.
        server
        val auth = AuthRepository()
        // sendSmsCode must succeed first, since the login code is taken from the server's record
        // of the last SMS sent to this phone. The returned token is prefixed with Bearer to form
        // the header value.
        auth.sendSmsCode(phone).getOrThrow()
        "Bearer " + auth.loginBySms(context, phone, server.lastSmsCode(phone)!!).getOrThrow().token
    }
}

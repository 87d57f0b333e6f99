/*
 * Drives AuthRepository and OrderRepository against the local BackendStandIn server. It checks
 * that HTTP error statuses come back as a failed Result whose exception is an ApiRequestException
 * carrying the status code. The server must be touched before any repository is built, because
 * TestBackend sets the base URL at that moment.
 */
package cn.lormenia.datarecovery.data

import cn.lormenia.datarecovery.core.network.ApiRequestException
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.order.CreateOrderRequest
import cn.lormenia.datarecovery.data.order.OrderRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Error paths that no screen test takes, through the app's own repositories, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendJobsTest {
    /**
     * The cast throws when the Result succeeded or failed with some other exception, so either
     * outcome surfaces as a test error rather than a wrong status.
     */
    private fun Result<*>.apiError() = exceptionOrNull() as ApiRequestException

    @Test
    fun errorsTheUiMapsArriveAsApiRequestExceptions() = runBlocking {
        // Starts the server and points ApiClient at it before AuthRepository is created.
        TestBackend.server
        assertEquals(401, AuthRepository().getCurrentUser("Bearer expired").apiError().statusCode)
        val token = TestBackend.signIn("13900000003")
        val orders = OrderRepository()
        val order = orders.createOrder(token, CreateOrderRequest(projectId = "photo", planId = "photo-standard")).getOrThrow()
        // Deleting an order that was just created is expected to be refused with 409.
        assertEquals(409, orders.deleteOrder(token, order.id!!).apiError().statusCode)
    }
}

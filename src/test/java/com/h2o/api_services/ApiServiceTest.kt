/*
 * Tests the REST layer against the local backend started by LocalBackend.startForApp. Before each
 * test a new account is registered with no token set. Tests then sign in to get a token and check
 * what RetrofitClient.call returns: ApiResult.Success with the parsed body, or ApiResult.Error
 * with an HttpException. App.context.token is state shared between the setup, signIn and the app's
 * own App.context.api, so a test must set it before any call that needs authorization.
 */
package com.h2o.api_services

import com.h2o.App
import com.h2o.models.requests.LoginRequest
import com.h2o.models.requests.SignUpRequest
import com.h2o.models.requests.WaterIntakeRequest
import com.h2o.models.responses.CommonResponse
import com.h2o.models.responses.GetUserSettings
import com.h2o.models.responses.GetWaterIntakeResponse
import com.h2o.models.responses.LoginResponse
import com.h2o.models.responses.SignUpResponse
import com.h2o.stubs.server.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** The REST layer as the app joins it (App.api, ApiService, RetrofitClient) against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {
    /**
     * This is a getter, so each read builds a new ApiService from RetrofitClient.instance instead
     * of holding one.
     */
    private val api get() = RetrofitClient.instance.create(ApiService::class.java)
    private val email = "user${System.nanoTime()}@example.com"

    @Before
    fun startServer() {
        LocalBackend.startForApp()
        // The token is cleared before registering, so the registration and the first calls of each
        // test run unauthorized.
        App.context.token = null
        runBlocking {
            val registered = RetrofitClient.call({ api.postRegister(SignUpRequest("Ada", "Lee", email, "secret1")) }, SignUpResponse::class.java)
            // The cast fails the test with a ClassCastException if registration came back as
            // ApiResult.Error.
            assertEquals("ok", (registered as ApiResult.Success).data.status)
        }
    }

    /**
     * The returned token stays in App.context.token, and later calls in the test send it.
     */
    private fun signIn() = runBlocking {
        val login = RetrofitClient.call({ api.postLogin(LoginRequest(email, "secret1")) }, LoginResponse::class.java)
        App.context.token = (login as ApiResult.Success).data.token
    }

    @Test
    fun loginChecksThePasswordAndLaterCallsNeedItsToken() = runBlocking {
        // The wrong password comes back as ApiResult.Error whose data holds the server's message
        // body.
        val wrong = RetrofitClient.call({ App.context.api.loginResponse(email, "wrong") }, LoginResponse::class.java)
        assertEquals("Invalid email or password", (wrong as ApiResult.Error).data?.message)

        val unsigned = RetrofitClient.call({ App.context.api.getUserSettings() }, GetUserSettings::class.java)
        // The token is still null here, so getUserSettings is refused with HTTP 401, which is
        // carried as the Error's HttpException.
        assertEquals(401, ((unsigned as ApiResult.Error).exception as HttpException).code())

        val login = RetrofitClient.call({ App.context.api.loginResponse(email, "secret1") }, LoginResponse::class.java)
        val token = (login as ApiResult.Success).data.token
        assertTrue(token.isNotEmpty())
        App.context.token = token
        val settings = RetrofitClient.call({ App.context.api.getUserSettings() }, GetUserSettings::class.java)
        // The email that comes back ties the token to the account registered in @Before.
        assertEquals(email, (settings as ApiResult.Success).data.user.email)
    }

    @Test
    fun waterIntakeIsAddedListedEditedAndDeleted() = runBlocking {
        signIn()
        // The amount is sent as an Int, but the rows below return it as the string "250".
        val added = RetrofitClient.call({ api.addWaterIntake(WaterIntakeRequest(amountMl = 250, atTime = "2025-08-15 08:30:00")) }, CommonResponse::class.java)
        assertEquals("ok", (added as ApiResult.Success).data.status)
        // rows is a local suspend function, so each call fetches the list again after an add, edit
        // or delete.
        suspend fun rows() = (RetrofitClient.call({ api.getWaterIntake() }, GetWaterIntakeResponse::class.java) as ApiResult.Success).data.rows
        // single() also checks that the new account has exactly this one entry.
        val row = rows().single()
        assertEquals("250" to "2025-08-15 08:30:00", row.amountMl to row.atTime)

        // The edit is keyed by the listed row's id, converted to Int, and replaces both amount and
        // time.
        val edit = WaterIntakeRequest().apply { id = row.id.toInt(); amountMl = 400; atTime = "2025-08-15 09:00:00" }
        RetrofitClient.call({ api.editWaterIntake(edit) }, CommonResponse::class.java) as ApiResult.Success
        assertEquals("400" to "2025-08-15 09:00:00", rows().single().let { it.amountMl to it.atTime })

        RetrofitClient.call({ api.deleteWaterIntake(mapOf("id" to row.id.toInt())) }, CommonResponse::class.java) as ApiResult.Success
        assertTrue(rows().isEmpty())
        // Deleting the same id a second time gives HTTP 404, so a missing row is reported as an
        // Error.
        val again = RetrofitClient.call({ api.deleteWaterIntake(mapOf("id" to row.id.toInt())) }, CommonResponse::class.java)
        assertEquals(404, ((again as ApiResult.Error).exception as HttpException).code())
    }
}

package com.h2o.jobs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.h2o.App
import com.h2o.MainActivity
import com.h2o.R
import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.requests.LoginRequest
import com.h2o.models.requests.SignUpRequest
import com.h2o.models.requests.WaterIntakeRequest
import com.h2o.models.responses.CommonResponse
import com.h2o.models.responses.GetWaterIntakeResponse
import com.h2o.models.responses.LoginResponse
import com.h2o.models.responses.SignUpResponse
import com.h2o.models.responses.WaterIntakeRow
import com.h2o.stubs.server.LocalBackend
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * What the intake and dashboard job tests share: a new user signed in against the server stand-in
 * as LoginActivity signs one in, MainActivity opened as the host opens it, and a wait for the
 * app's calls, which run on Dispatchers.IO and answer on the main looper.
 */
object IntakeJobs {
    val api: ApiService get() = RetrofitClient.instance.create(ApiService::class.java)

    /**
     * Signs a new user in before each test and closes the test's activities after it, while its
     * looper still runs, so that their calls and snackbars don't reach into the next test.
     */
    class SignedIn : ExternalResource() {
        override fun before() = signIn()

        override fun after() {
            started.onEach { it.pause().stop().destroy() }.clear()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private val started = mutableListOf<ActivityController<out Activity>>()

    /** Registers "Ada Lee" and sets App.context.token and userDetails from the login answer. */
    private fun signIn() = runBlocking {
        LocalBackend.startForApp()
        val email = "ada${System.nanoTime()}@example.com"
        RetrofitClient.call({ api.postRegister(SignUpRequest("Ada", "Lee", email, "secret1")) }, SignUpResponse::class.java) as ApiResult.Success
        val login = RetrofitClient.call({ api.postLogin(LoginRequest(email, "secret1")) }, LoginResponse::class.java)
        App.context.userDetails = (login as ApiResult.Success).data.user
        App.context.token = login.data.token
    }

    fun <T : Activity> start(activity: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activity, intent).setup().also { started += it }.get()

    fun startMain(): MainActivity = start(MainActivity::class.java)

    /** Recreates [activity], started by [start], as a rotation does; returns the new one. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(activity: T): T =
        started.single { it.get() === activity }.recreate().get().also { shadowOf(Looper.getMainLooper()).idle() } as T

    /** Logs an entry on the server as another device of the user would. */
    fun log(amountMl: Int, atTime: String) = runBlocking {
        RetrofitClient.call({ api.addWaterIntake(WaterIntakeRequest(amountMl = amountMl, atTime = atTime)) }, CommonResponse::class.java) as ApiResult.Success
    }

    fun rows(): List<WaterIntakeRow> = runBlocking {
        (RetrofitClient.call({ api.getWaterIntake() }, GetWaterIntakeResponse::class.java) as ApiResult.Success).data.rows
    }

    /** Taps item [index] of the bottom bar (0 Home, 1 Analytics, 2 Settings). */
    fun tab(activity: MainActivity, index: Int) {
        val bar = activity.findViewById<RecyclerView>(R.id.bottomNavigationView)
        bar.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.highlight).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    /** The texts of the views with [id] under [root], in layout order. */
    fun texts(root: View, id: Int): List<String> = when {
        root.id == id && root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it), id) }
        else -> emptyList()
    }

    /** Lets the main looper run a frame at a time until [done] holds, for at most about 5 s. */
    fun waitUntil(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for the app")
    }
}

package com.h2o.jobs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.h2o.MainActivity
import com.h2o.R
import com.h2o.activities.LoginActivity
import com.h2o.activities.registerProfileResponse
import com.h2o.api_services.ApiResult
import com.h2o.api_services.RetrofitClient
import com.h2o.models.requests.SignUpRequest
import com.h2o.models.responses.SignUpResponse
import com.h2o.stubs.server.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Steps the account job tests share. The app's network calls run on Dispatchers.IO against the
 * in-process server stand-in, so waiting means idling the main looper until their results land.
 */
internal val app: Application get() = RuntimeEnvironment.getApplication()

internal fun newEmail() = "user${System.nanoTime()}@example.com"

/** An account on the server, registered through the app's own helper with a metric profile. */
internal fun register(email: String, password: String) {
    LocalBackend.startForApp()
    val request = SignUpRequest(
        "Ada", "Lovelace", email, password, gender = "female", units = "metric", height_cm = 170.0,
        weight_kg = 65.0, activity_level = "moderate", birth_month = 5, birth_year = 1990
    )
    val result = runBlocking { RetrofitClient.call({ registerProfileResponse(request) }, SignUpResponse::class.java) }
    assertTrue(result is ApiResult.Success)
}

internal fun idleUntil(what: String, done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("Timed out waiting for $what")
}

/**
 * The next of the app's own activities started, waited for. System screens it asks for (the
 * Bluetooth permission request) are passed over, as the host does.
 */
internal fun awaitStarted(): Intent {
    var intent: Intent? = null
    idleUntil("an activity start") {
        intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component != null }
        intent != null
    }
    return intent!!
}

internal inline fun <reified T : Activity> follow(intent: Intent): T {
    assertTrue("${intent.component?.className} started", intent.component?.className == T::class.java.name)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

internal fun Activity.type(layoutId: Int, text: String) = findViewById<TextInputLayout>(layoutId).editText!!.setText(text)

internal fun View.type(layoutId: Int, text: String) = findViewById<TextInputLayout>(layoutId).editText!!.setText(text)

internal fun Activity.tap(id: Int) {
    findViewById<View>(id).performClick()
}

internal fun Activity.snackbar(): String? =
    findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** Signs in on the login screen; returns the screen it opens. */
internal fun signIn(email: String, password: String): Intent {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.type(R.id.email_layout, email)
    login.type(R.id.password_layout, password)
    login.tap(R.id.btnLogin)
    return awaitStarted()
}

/** MainActivity as the host starts it, on its Settings tab. */
internal fun openSettings(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    IntakeJobs.tab(main, 2)
    return main
}

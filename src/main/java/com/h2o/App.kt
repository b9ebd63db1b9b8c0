/*
 * Application subclass that, when the process starts, sets up logging, a crash handler, Firebase,
 * a static self-reference and the shared context, then registers the reminder notification
 * channel. The signed-in user, token and push token are mutable fields on this single instance,
 * read and written by other code. The nested Api object only forwards to top-level suspend
 * helpers, so callers reach the REST calls through app.api.
 */
package com.h2o

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.FirebaseApp
import com.h2o.activities.fetchUserSettingsResponse
import com.h2o.activities.getSportsResponse
import com.h2o.activities.loginUserResponse
import com.h2o.activities.registerProfileResponse
import com.h2o.activities.updateUserSportsResponse
import com.h2o.logging.AppLogger
import com.h2o.models.requests.SignUpRequest
import com.h2o.models.requests.UpdateSportsRequest
import com.h2o.models.responses.User

class App : Application() {

    var userDetails: User? = null
    var token: String? = null
    var fcmToken: String? = null

    /** The profile screen's REST calls; each forwards to its helper in activities/. */
    val api = Api

    object Api {
        suspend fun sportsResponse() = getSportsResponse()
        suspend fun profileResponse(profileRequest: SignUpRequest) = registerProfileResponse(profileRequest)
        suspend fun updateSports(sportsRequest: UpdateSportsRequest) = updateUserSportsResponse(sportsRequest)
        suspend fun getUserSettings() = fetchUserSettingsResponse()
        suspend fun loginResponse(email: String, password: String) = loginUserResponse(email, password)
    }

    override fun onCreate() {
        super.onCreate()
        // AppLogger is initialised first so that the crash handler installed next can already log.
        AppLogger.initialize(applicationContext)
        AppLogger.i("H2O App", "Application started")
        installCrashHandler()
        FirebaseApp.initializeApp(this)
        // instance is assigned only here, so reading App.context before onCreate reaches this line
        // throws UninitializedPropertyAccessException.
        instance = this
        H2OApplication.setContext(applicationContext)
        createNotificationChannel()
    }

    private fun installCrashHandler() {
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                AppLogger.e("H2O CRASH", "Uncaught exception in thread ${thread.name}", throwable)
                AppLogger.flush()
                // The pause gives the flushed log time to be written before the previous handler
                // runs.
                Thread.sleep(300)
            } catch (_: Throwable) {
            }
            // Chaining to the previous handler keeps the default crash behaviour; if there was
            // none, the exception goes no further.
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    private fun createNotificationChannel() {
        // Notifications must be posted with the id hydrate_channel to use this channel; creating
        // an existing channel again keeps the settings the user has changed.
        val channel = NotificationChannel(
            "hydrate_channel",
            "Reminders",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Onboarding & reminder notifications"
            setShowBadge(true)
            enableLights(true)
            enableVibration(true)
        }

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }

    companion object {
        private lateinit var instance: App

        val context: App
            get() = instance
    }
}

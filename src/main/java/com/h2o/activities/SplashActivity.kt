/*
 * Decides where the app goes at launch. When an email is stored in shared preferences, it sends
 * the saved email and password as a login on the IO dispatcher and hands the result back on the
 * main thread. A good answer stores the user and token on App.context and opens the logs or
 * device-scan screen. A refused or failed login shows a snackbar and then, like a start with no
 * saved email, opens the intro after a two-second pause.
 */
package com.h2o.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.h2o.App
import com.h2o.R
import com.h2o.SharedPrefsManager
import com.h2o.Utils
import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.requests.LoginRequest
import com.h2o.models.responses.LoginResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "SplashActivity"
        /**
         * The pause is in milliseconds. On the error path it also keeps the snackbar on screen
         * before the intro opens.
         */
        private const val SPLASH_DELAY_MS = 2000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setEdgeToEdge(this)
        setContentView(R.layout.activity_splash)

        configureWindowInsets()

        // Only the email decides the branch, so a stored email with no stored password still sends
        // a login with an empty password.
        val savedEmail = SharedPrefsManager.get(applicationContext, "email", "")
        if (savedEmail.isNotEmpty()) {
            performAutomaticLogin()
        } else {
            openIntroAfterDelay()
        }
    }

    private fun configureWindowInsets() {
        // Pads the root view by the system bar insets so edge-to-edge content is not drawn under
        // the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }
    }

    private fun performAutomaticLogin() {
        // The coroutine lives in lifecycleScope, so it is cancelled if the activity is destroyed
        // before the call returns, and then no screen is opened.
        lifecycleScope.launch(Dispatchers.IO) {
            val savedEmail = SharedPrefsManager.get(applicationContext, "email", "")
            val savedPassword = SharedPrefsManager.get(applicationContext, "password", "")

            val result: ApiResult<LoginResponse> = RetrofitClient.call(
                {
                    val api = RetrofitClient.instance.create(ApiService::class.java)
                    api.postLogin(LoginRequest(savedEmail, savedPassword))
                },
                LoginResponse::class.java
            )

            // The UI and startActivity calls that follow must run on the main thread.
            withContext(Dispatchers.Main) {
                handleLoginResponse(result)
            }
        }
    }

    internal fun handleLoginResponse(result: ApiResult<LoginResponse>) {
        when (result) {
            is ApiResult.Success -> handleLoginSuccess(result.data)
            is ApiResult.Error -> {
                // The server's message from the error body is preferred, and the fixed text is
                // shown only when none came back.
                val errorMessage = result.data?.message ?: "Something went wrong"
                showLoginError(errorMessage)
            }
        }
    }

    private fun handleLoginSuccess(userData: LoginResponse) {
        // An HTTP success is not enough: the status must equal "ok" and a token must be present,
        // otherwise the server's message is shown and the intro follows.
        if (userData.status == "ok" && userData.token.isNotEmpty()) {
            Log.d(TAG, "Login completed successfully")
            App.context.userDetails = userData.user
            App.context.token = userData.token
            openNextActivity()
        } else {
            showLoginError(userData.message)
        }
    }

    private fun openNextActivity() {
        // Stored device data with a non-blank MAC goes straight to the logs; missing data or a
        // blank MAC leads to the device scan.
        val nextActivity = if (!Utils.getDeviceData(this)?.deviceMac.isNullOrBlank()) {
            LogsActivity::class.java
        } else {
            DeviceScanActivity::class.java
        }

        startActivity(Intent(this, nextActivity))
        // Closes every activity in this task, so Back from the next screen leaves the app instead
        // of returning to the splash.
        finishAffinity()
    }

    /**
     * A refused or failed automatic login goes on to the intro, as a start without saved
     * credentials does.
     */
    private fun showLoginError(errorMessage: String) {
        val rootView = findViewById<View>(R.id.main)
        Utils.showErrorSnackBar(rootView, this, errorMessage)
        openIntroAfterDelay()
    }

    private fun openIntroAfterDelay() {
        // Leaving within the two seconds cancels this coroutine and nothing opens; finish keeps
        // the splash off the back stack.
        lifecycleScope.launch {
            delay(SPLASH_DELAY_MS)
            startActivity(Intent(this@SplashActivity, IntroActivity::class.java))
            finish()
        }
    }
}

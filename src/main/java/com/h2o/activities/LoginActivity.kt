/*
 * Drives the login screen: it validates the email and password, posts a login request off the main
 * thread, and on success stores the credentials and session before opening LogsActivity as a fresh
 * task. A forgot-password link validates only the email and requests a reset, then swaps
 * ForgotPasswordFragment into the R.id.main container. A sign-up link swaps in SignUpFragment the
 * same way. Two layout hooks react to the soft keyboard: an insets listener pads the root above
 * it, and a global-layout listener hides the logo while it is open. Each network call shows a
 * progress dialog first, and every result branch hides it.
 */
package com.h2o.activities

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import com.h2o.App
import com.h2o.FormValidator
import com.h2o.R
import com.h2o.SharedPrefsManager
import com.h2o.Utils
import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.fragments.ForgotPasswordFragment
import com.h2o.fragments.SignUpFragment
import com.h2o.models.requests.LoginRequest
import com.h2o.models.responses.CommonResponse
import com.h2o.models.responses.LoginResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity: AppCompatActivity() {
    /**
     * Both lateinit fields are assigned in onCreate before any click listener that reads them is
     * registered.
     */
    private lateinit var emailTextField: TextInputLayout
    private lateinit var passwordTextField: TextInputLayout
    val TAG = "H2O LoginActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setEdgeToEdge(this)
        setContentView(R.layout.activity_login)

        // On API 30 and later the system may not resize for the keyboard under edge-to-edge, so
        // this padding lifts the form instead.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // The keyboard height replaces the navigation-bar bottom inset rather than adding to
            // it. For example, an IME bottom of 900 and a nav bar of 48 give a bottom padding of
            // 900.
            if (imeVisible) {
                // Keyboard is visible: push content above the keyboard
                view.updatePadding(
                    left = systemBarInsets.left,
                    top = systemBarInsets.top,
                    right = systemBarInsets.right,
                    bottom = imeHeight // custom bottom padding for keyboard
                )
            } else {
                // Keyboard hidden: use default system padding
                view.updatePadding(
                    left = systemBarInsets.left,
                    top = systemBarInsets.top,
                    right = systemBarInsets.right,
                    bottom = systemBarInsets.bottom
                )
            }

            // The insets are returned unchanged, so child views still receive them.
            insets
        }


        val layout = findViewById<FrameLayout>(R.id.main)
        // Get references to UI elements
        emailTextField = findViewById(R.id.email_layout)
        passwordTextField = findViewById(R.id.password_layout)

        // Prefill the email if one was passed in
        emailTextField.editText?.setText(intent.getStringExtra("email"))

        // Login button
        val loginButton = findViewById<TextView>(R.id.btnLogin)
        loginButton.setOnClickListener {
            // Retrieve user input
            val email = emailTextField.editText?.text?.toString()?.trim()
            val password = passwordTextField.editText?.text?.toString()

            // Validate input
            val emailValidationError = FormValidator.validateEmail(email)
            val passwordValidationError = FormValidator.validatePassword(password)

            // Register real-time validation listeners for email and password
            Utils.attachRealTimeValidation(emailTextField) { FormValidator.validateEmail(it) }
            Utils.attachRealTimeValidation(passwordTextField) { FormValidator.validatePassword(it) }

            // Set errors if any
            val validations = listOf(emailValidationError, passwordValidationError)
            val layouts = listOf(emailTextField, passwordTextField)

            // Errors are matched to layouts by position, so both lists must keep the same order. A
            // null entry clears that field's error.
            validations.forEachIndexed { index, error ->
                layouts[index].error = error
            }

            // If there are validation errors, do not proceed
            if (validations.any { it != null }) return@setOnClickListener


            // If all fields are valid, proceed with the login request
            Utils.showProgressDialog(this)
            // The text is read again after validation has passed. At this point editText is known
            // to be non-null, so these strings match the values that were validated.
            val email_string = emailTextField.editText?.text.toString().trim()
            val password_string = passwordTextField.editText?.text.toString()

            lifecycleScope.launch {

                Log.e(TAG, "onCreate: "+ email_string)
                // The request runs on the IO dispatcher. The when block below resumes on the main
                // thread, so it can touch views and start activities. The result is either
                // ApiResult.Success or ApiResult.Error.
                val result = withContext(Dispatchers.IO) {
                    RetrofitClient.call(
                        apiCall = {
                            val apiService = RetrofitClient.instance.create(ApiService::class.java)
                            apiService.postLogin(LoginRequest(email_string, password_string))
                        },
                        responseType = LoginResponse::class.java
                    )
                }

                when (result) {
                    is ApiResult.Success -> {
                        val loginResponse = result.data
                        Log.d(TAG, "Response: $result")
                        Utils.hideProgressDialog()

                        // A success response counts as a login only if status is "ok" and the
                        // token is non-empty. Any other response shows the server's message in a
                        // snackbar.
                        if (loginResponse.status == "ok" && loginResponse.token.isNotEmpty()) {
                            SharedPrefsManager.set(applicationContext, "email", email_string)
                            SharedPrefsManager.set(applicationContext, "password", password_string)
                            // The user and token are stored on App.context before LogsActivity
                            // starts.
                            App.context.userDetails = loginResponse.user
                            App.context.token = loginResponse.token

                            startActivity(Intent(this@LoginActivity, LogsActivity::class.java))
                            // finishAffinity closes this activity and those below it in the task,
                            // so pressing back from LogsActivity does not return to login.
                            finishAffinity()

                        } else {
                            Utils.showErrorSnackBar(layout, this@LoginActivity, loginResponse.message)
                        }
                    }
                    is ApiResult.Error -> {
                        Utils.hideProgressDialog()
                        // An error result may still carry a parsed body. Its message is used when
                        // present; otherwise a generic text is shown.
                        val loginResponse = result.data
                        val errorMessage = loginResponse?.message ?: "Something went wrong"

                        Log.e(TAG, "Exception: ", result.exception)
                        Utils.showErrorSnackBar(layout, this@LoginActivity, errorMessage)
                    }
                }
            }

        }

        val loginImageView = findViewById<ImageView>(R.id.imgLogin)

        // This runs on every layout pass. Any part of the root view's height below the visible
        // frame is treated as the keyboard. For example, with a height of 2000 and r.bottom of
        // 1200, 800 is greater than 300 (15%), so the image is hidden.
        layout.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            layout.getWindowVisibleDisplayFrame(r)
            val screenHeight = layout.rootView.height

            val keypadHeight = screenHeight - r.bottom
            val isKeyboardVisible = keypadHeight > screenHeight * 0.15

            loginImageView.visibility = if (isKeyboardVisible) View.GONE else View.VISIBLE
        }

        // Forgot password action
        val forgotPasswordTextView = findViewById<TextView>(R.id.tvForgotPassword)
        forgotPasswordTextView.setOnClickListener {

            // If there are validation errors, do not proceed
            val emailValidationError = FormValidator.validateEmail(emailTextField.editText?.text?.toString())
            Utils.attachRealTimeValidation(emailTextField) { FormValidator.validateEmail(it) }
            emailTextField.error = emailValidationError
            if (emailValidationError != null) return@setOnClickListener

            // Show Loader
            Utils.showProgressDialog(this)
            // Validation above saw the untrimmed text, but the request sends the trimmed email.
            val email = emailTextField.editText?.text.toString().trim()

            lifecycleScope.launch {
                val result = withContext(Dispatchers.IO) {
                    RetrofitClient.call(
                        apiCall = {
                            val apiService = RetrofitClient.instance.create(ApiService::class.java)
                            apiService.requestPasswordReset(mapOf("email" to email))
                        },
                        responseType = CommonResponse::class.java
                    )
                }

                when (result) {
                    is ApiResult.Success -> {
                        Utils.hideProgressDialog()
                        val resetResponse = result.data
                        // The fragment replaces the whole R.id.main content and is added to the
                        // back stack, so back returns to the login form. The email is passed along
                        // for the next step.
                        if (resetResponse.status == "ok") {
                            //change layout to forgot password
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.main, ForgotPasswordFragment.newInstance(email))
                                .addToBackStack(null)
                                .commit()

                        } else {
                            Utils.showErrorSnackBar(layout, this@LoginActivity, resetResponse.message)
                        }
                    }
                    is ApiResult.Error -> {
                        Utils.hideProgressDialog()
                        val resetResponse = result.data
                        val errorMessage = resetResponse?.message ?: "Something went wrong"

                        Log.e(TAG, "Exception: ", result.exception)
                        Utils.showErrorSnackBar(layout, this@LoginActivity, errorMessage)
                    }
                }
            }
        }

        // Signup action
        val signupTextView = findViewById<TextView>(R.id.tv_sign_up)
        signupTextView.setOnClickListener {
            // The keyboard is dismissed first so it does not stay open over the sign-up fragment.
            hideKeyboard()
            //change layout to sign up
            supportFragmentManager.beginTransaction()
                .replace(R.id.main, SignUpFragment.newInstance())
                .addToBackStack(null)
                .commit()
        }
    }

    fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun isValidPassword(password: String): Boolean {
        return true
    }

    /**
     * Only the email branch can set isValid to true, and the password branch can only clear it.
     * The result is therefore true only when the email is non-empty and matches the pattern, and
     * the trimmed password passes. Unlike the click handler, this trims the password.
     */
    fun validateInputs(): Boolean {
        val email = emailTextField.editText?.text.toString().trim()
        val password = passwordTextField.editText?.text.toString().trim()

        var isValid = false
        when {
            email.isEmpty() -> {
                emailTextField.error = "This field cannot be empty"
                isValid = false
            }

            !isValidEmail(email) -> {
                emailTextField.error = "Invalid Email ID"
                isValid = false
            }

            else -> {
                emailTextField.error = null
                isValid = true
            }
        }

        when {
            password.isEmpty() -> {
                passwordTextField.error = "This field cannot be empty"
                isValid = false
            }

            !isValidPassword(password) -> {
                passwordTextField.error = "Invalid Password"
                isValid = false
            }

            else -> {
                passwordTextField.error = null
            }
        }

        return isValid
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // When nothing has focus, a new detached View supplies the window token.
        val view = currentFocus ?: View(this)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

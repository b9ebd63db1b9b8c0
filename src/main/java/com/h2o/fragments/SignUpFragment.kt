/*
 * Builds a sign-up form that slides in from the right and checks five text-input fields when the
 * user taps sign up. If every field passes, it sends a SignUpRequest to ProfileActivity.
 * onCreateView inflates the layout and stores the field layouts in nullable properties that the
 * click handlers share. It also hides the logo while the keyboard is open and makes the login link
 * pop the back stack. The submit handler first collects every error, then attaches live
 * validators, then shows the errors, and stops if any error is non-null.
 */
package com.h2o.fragments

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.h2o.FormValidator
import com.h2o.R
import com.h2o.Utils
import com.h2o.activities.ProfileActivity
import com.h2o.models.requests.SignUpRequest

class SignUpFragment : Fragment() {

    /**
     * These stay null until onCreateView runs. Because of the safe calls, a missing view gives the
     * validators null text.
     */
    var firstNameEditText: TextInputLayout? = null
    var lastNameEditText: TextInputLayout? = null
    var emailEditText: TextInputLayout? = null
    var passwordEditText: TextInputLayout? = null
    var confirmPasswordEditText: TextInputLayout? = null

    /**
     * Built only once every validator has returned null.
     */
    var signUpRequest: SignUpRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the slide animation is in place before the fragment is shown.
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.slide_right)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_sign_up, container, false)
        
        val fragmentMain = view.findViewById<ScrollView>(R.id.fragment_main)
        firstNameEditText = view.findViewById(R.id.first_name_layout)
        lastNameEditText = view.findViewById(R.id.last_name_layout)
        emailEditText = view.findViewById(R.id.email_layout)
        passwordEditText = view.findViewById(R.id.password_layout)
        confirmPasswordEditText = view.findViewById(R.id.confirm_password_layout)

        // Hide the logo while the soft keyboard takes up more than 15% of the screen
        fragmentMain.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            fragmentMain.getWindowVisibleDisplayFrame(rect)
            val screenHeight = fragmentMain.rootView.height
            // For example, a root height of 2000 and a visible bottom of 1200 give a keypad height
            // of 800. That is above 300, so the logo is hidden.
            val keypadHeight = screenHeight - rect.bottom
            val isKeyboardVisible = keypadHeight > screenHeight * 0.15
            view.findViewById<ImageView>(R.id.imgLogin).visibility = if (isKeyboardVisible) View.GONE else View.VISIBLE
        }

        view.findViewById<TextView>(R.id.tv_login).setOnClickListener {
            // Pops the top back-stack entry, which returns to the screen shown before it.
            requireActivity().supportFragmentManager.popBackStack()
        }

        view.findViewById<TextView>(R.id.btnSignUp).setOnClickListener {
            // The order must match the fields list below, because errors are assigned by index.
            val errors = listOf(
                FormValidator.validateRequired(firstNameEditText?.editText?.text?.toString(), "First Name"),
                FormValidator.validateRequired(lastNameEditText?.editText?.text?.toString(), "Last Name"),
                FormValidator.validateEmail(emailEditText?.editText?.text?.toString()?.trim()),
                FormValidator.validatePassword(passwordEditText?.editText?.text?.toString()),
                FormValidator.validateConfirmPassword(
                    passwordEditText?.editText?.text?.toString(), 
                    confirmPasswordEditText?.editText?.text?.toString()
                )
            )

            // Live validation starts only after the first submit, so fields are not checked while
            // the user types before that.
            Utils.attachRealTimeValidation(firstNameEditText) { FormValidator.validateRequired(it, "First Name") }
            Utils.attachRealTimeValidation(lastNameEditText) { FormValidator.validateRequired(it, "Last Name") }
            Utils.attachRealTimeValidation(emailEditText) { FormValidator.validateEmail(it) }
            Utils.attachRealTimeValidation(passwordEditText) { FormValidator.validatePassword(it) }
            Utils.attachRealTimeValidation(confirmPasswordEditText) { 
                // Reads the password field each time this runs, so the confirmation is checked
                // against its current value.
                FormValidator.validateConfirmPassword(passwordEditText?.editText?.text?.toString(), it) 
            }

            val fields = listOf(firstNameEditText, lastNameEditText, emailEditText, passwordEditText, confirmPasswordEditText)
            // A null error clears any message left from an earlier attempt.
            errors.forEachIndexed { i, err -> fields[i]?.error = err }

            if (errors.any { it != null }) return@setOnClickListener

            // The email is trimmed here as it was for validation, so the checked value and the
            // sent value match.
            signUpRequest = SignUpRequest(
                firstNameEditText?.editText?.text.toString(),
                lastNameEditText?.editText?.text.toString(),
                emailEditText?.editText?.text.toString().trim(),
                passwordEditText?.editText?.text.toString()
            )

            // Sent under the key "signUpRequest". putExtra accepts this object only as a
            // Parcelable or Serializable.
            startActivity(Intent(requireActivity(), ProfileActivity::class.java).putExtra("signUpRequest", signUpRequest))
        }

        return view
    }

    companion object {
        /**
         * Lets Java callers use SignUpFragment.newInstance() without going through Companion.
         */
        @JvmStatic
        fun newInstance() = SignUpFragment()
    }
}

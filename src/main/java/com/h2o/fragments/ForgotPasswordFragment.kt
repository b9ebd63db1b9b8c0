/*
 * Shows the screen confirming that a password reset link was sent to the email passed in through
 * arguments. A 30-second CountDownTimer counts down in a text view, then turns that view into an
 * underlined "Resend Link". Tapping it sends the reset request again on the IO dispatcher and
 * restarts the same countdown. Both buttons pop the back stack, and fromChangePassword only
 * changes the second button's label.
 */
package com.h2o.fragments

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.h2o.R
import com.h2o.Utils
import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.responses.CommonResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * These argument keys are shared by newInstance and onCreate, and both must use the same names for
 * the values to arrive.
 */
private const val EMAIL = "email"
private const val FROM_CHANGE_PASSWORD = "from_change_password"

class ForgotPasswordFragment : Fragment() {
    /**
     * Null when the fragment was created without arguments, in which case resendLink sends an
     * empty string.
     */
    private var email: String? = null
    private var fromChangePassword: Boolean = false
    private var timer: CountDownTimer? = null
    private lateinit var timerTextView: TextView

    companion object {
        const val TAG = "H2O ForgotPasswordFragment"
        
        @JvmStatic
        fun newInstance(email: String, fromChangePassword: Boolean = false) =
            ForgotPasswordFragment().apply {
                arguments = Bundle().apply {
                    putString(EMAIL, email)
                    putBoolean(FROM_CHANGE_PASSWORD, fromChangePassword)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            email = it.getString(EMAIL)
            fromChangePassword = it.getBoolean(FROM_CHANGE_PASSWORD, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_forgot_password, container, false)
        
        val btnBack = view.findViewById<ImageButton>(R.id.btnBack)
        btnBack.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        // Update button text if coming from change password
        if (fromChangePassword) {
            view.findViewById<MaterialButton>(R.id.btnBackLogin).text = "Go Back"
        }

        view.findViewById<MaterialButton>(R.id.btnBackLogin).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        timerTextView = view.findViewById(R.id.tv_resend_email_timer)

        // Create timer directly
        timer = object : CountDownTimer(30000, 1000) { // 30 seconds
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                timerTextView.text = "Resend in ${seconds}s"
            }

            override fun onFinish() {
                timerTextView.text = "Resend Link"
                // Change text style to normal
                timerTextView.typeface = Typeface.DEFAULT
                // Add underline
                timerTextView.paintFlags = timerTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                // Make it clickable
                timerTextView.setOnClickListener {
                    // Reset text style to bold
                    timerTextView.typeface = Typeface.DEFAULT_BOLD
                    // Enable anti-aliasing
                    timerTextView.paintFlags = timerTextView.paintFlags or Paint.ANTI_ALIAS_FLAG
                    // Remove click listener
                    timerTextView.setOnClickListener(null)
                    // Send the reset link again, then start timer again
                    resendLink()
                    // start() on the same timer resets it to the full 30 seconds, and its onFinish
                    // attaches the listener again, so each resend is followed by a fresh wait.
                    // Because the listener was cleared just before this, taps during the countdown
                    // do nothing.
                    timer?.start()
                }
            }
        }.start()

        // Format the text with bold email
        val htmlText = getString(R.string.forgot_password_message, email)
        // LEGACY mode turns the markup in the formatted string resource into spans on the message.
        val formattedText = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        view.findViewById<TextView>(R.id.tvForgotPasswordMessage).setText(formattedText, TextView.BufferType.SPANNABLE)

        return view
    }

    /** The same request the login screen sent; a refusal shows its message. */
    private fun resendLink() {
        // The coroutine is tied to the view's lifecycle, so the request is cancelled if the view
        // is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                RetrofitClient.call(
                    apiCall = {
                        RetrofitClient.instance.create(ApiService::class.java)
                            .requestPasswordReset(mapOf("email" to email.orEmpty()))
                    },
                    responseType = CommonResponse::class.java
                )
            }
            // Success shows nothing. The view check keeps requireView from throwing if the view is
            // gone by the time the result returns. An error without a message in its body falls
            // back to a generic text.
            if (result is ApiResult.Error && view != null) {
                Utils.showErrorSnackBar(requireView(), requireActivity(), result.data?.message ?: "Something went wrong")
            }
        }
    }

    override fun onDestroyView() {
        // Cancels the running countdown with the view it writes to; a new view starts its own.
        timer?.cancel()
        super.onDestroyView()
    }
}

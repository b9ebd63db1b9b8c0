/*
 * Lets a signed-in user set a new password and then signs them out to the login screen.
 * onCreateView inflates the layout and hides the login logo while the soft keyboard is open. The
 * Continue handler checks both fields, then sends the new password with App.context.token to the
 * reset-password endpoint. A response with status "ok" stops the BLE service or clears the saved
 * device, wipes stored preferences and the in-memory session, and opens LoginActivity with a fresh
 * task. onDestroyView removes the keyboard listener.
 */
package com.h2o.fragments

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.h2o.App
import com.h2o.FormValidator
import com.h2o.R
import com.h2o.SharedPrefsManager
import com.h2o.Utils
import com.h2o.activities.LoginActivity
import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.data.DeviceScanData
import com.h2o.models.responses.CommonResponse
import com.h2o.services.ble.BleServiceHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreatePasswordFragment : Fragment() {

    private lateinit var newPasswordTextField: TextInputLayout
    private lateinit var confirmPasswordTextField: TextInputLayout

    /** Joins the window's observer when the view is attached, so onDestroyView takes it off. */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_create_password, container, false)

        // For Keyboard (Login Logo Visibility)
        view.findViewById<FrameLayout>(R.id.main)
            .viewTreeObserver
            .addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
                val r = Rect()
                view.getWindowVisibleDisplayFrame(r)
                val screenHeight = view.findViewById<FrameLayout>(R.id.main).rootView.height
                val keypadHeight = screenHeight - r.bottom
                // The keyboard counts as open when the hidden strip below the visible frame is
                // over 15% of the root height: with a root of 2000 and r.bottom of 1200, 800 > 300
                // hides the logo, while r.bottom of 1950 gives 50 and shows it.
                val isKeyboardVisible = keypadHeight > screenHeight * 0.15
                view.findViewById<FrameLayout>(R.id.main).findViewById<ImageView>(R.id.imgLogin).visibility =
                    if (isKeyboardVisible) View.GONE else View.VISIBLE
            }.also { keyboardListener = it })

        newPasswordTextField = view.findViewById(R.id.new_password_layout)
        confirmPasswordTextField = view.findViewById(R.id.confirm_password_layout)

        // Needs App.context.userDetails to be set before this view is created, or the !! throws.
        view.findViewById<TextView>(R.id.tvWelcome).text = "Welcome ${App.context.userDetails!!.name}"
        view.findViewById<TextView>(R.id.tvEmail).text = App.context.userDetails!!.email

        view.findViewById<MaterialButton>(R.id.btnContinue).setOnClickListener {
            val errors = listOf(
                FormValidator.validatePassword(newPasswordTextField.editText?.text?.toString()),
                FormValidator.validatePassword(confirmPasswordTextField.editText?.text?.toString()),
            )

            // Runs on every Continue tap, so the Utils live validation is attached from the first
            // submit attempt onward.
            Utils.attachRealTimeValidation(newPasswordTextField, FormValidator::validatePassword)
            Utils.attachRealTimeValidation(confirmPasswordTextField, FormValidator::validatePassword)

            val fields = listOf(newPasswordTextField, confirmPasswordTextField)
            // errors and fields share their order, so index i of one matches index i of the other,
            // and a null error clears any earlier message on that field.
            errors.forEachIndexed { index, error ->
                fields[index].error = error
            }
            // Stops before the match check if either field failed FormValidator.validatePassword.
            if (errors.any { it != null }) return@setOnClickListener

            // Additional check for matching passwords, as typed: the typed text is what is sent.
            val currentPassword = newPasswordTextField.editText?.text.toString()
            val confirmPassword = confirmPasswordTextField.editText?.text.toString()
            if (currentPassword != confirmPassword) {
                Utils.showErrorSnackBar(requireView(), requireActivity(), "Passwords do not match")
                return@setOnClickListener
            }

            // The dialog is hidden in both the Success and Error branches, including a Success
            // whose status is not "ok".
            Utils.showProgressDialog(requireActivity())
            fun createPassword() {

                val newPassword = newPasswordTextField.editText?.text.toString()
                // Throws if no session token is held in App.context.
                val token = App.context.token!!

                // viewLifecycleOwner's scope cancels this coroutine when the view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch {

                    // The request runs on the IO dispatcher, and the result comes back to the main
                    // thread for the UI work below.
                    val result = withContext(Dispatchers.IO) {

                        RetrofitClient.call(
                            apiCall = {
                                RetrofitClient.instance
                                    .create(ApiService::class.java)
                                    .resetPassword(
                                        mapOf(
                                            "password" to newPassword,
                                            "token" to token
                                        )
                                    )
                            },
                            responseType = CommonResponse::class.java
                        )
                    }


                    // The fragment may have been detached while the call was in flight, and
                    // requireView or requireActivity would then throw.
                    if (!isAdded || view == null) return@launch

                    when (result) {

                        is ApiResult.Success -> {
                            Utils.hideProgressDialog()

                            // Only the exact string "ok" counts as success, and any other status
                            // shows the server's message.
                            if (result.data.status == "ok") {

                                // When the activity is a BleServiceHost with a live state client,
                                // the service is stopped with a reason tag. Otherwise an empty
                                // DeviceScanData is stored through Utils.
                                val host = activity as? BleServiceHost
                                if (host != null && host.bleStateClient() != null) {
                                    host.stopBleService("create_password_reset", true)
                                } else {
                                    Utils.setDeviceObject(requireActivity(), DeviceScanData("", "", 0, false))
                                }

                                // Preferences are cleared and the in-memory user and token are
                                // nulled, so no session survives the password change.
                                SharedPrefsManager.clear(requireActivity())
                                App.context.userDetails = null
                                App.context.token = null

                                startActivity(
                                    Intent(
                                        requireActivity(),
                                        LoginActivity::class.java
                                    )
                                )
                                // finishAffinity closes every activity in this task, so Back
                                // cannot return to the signed-in screens.
                                requireActivity().finishAffinity()

                            } else {
                                Utils.showErrorSnackBar(
                                    requireView(),
                                    requireActivity(),
                                    result.data.message
                                )
                            }
                        }

                        is ApiResult.Error -> {
                            Utils.hideProgressDialog()

                            // Uses the server's message from the error body when one was parsed,
                            // and a generic text otherwise.
                            val message =
                                result.data?.message ?: "Something went wrong"

                            Log.e(TAG, "Exception: ", result.exception)

                            Utils.showErrorSnackBar(
                                requireView(),
                                requireActivity(),
                                message
                            )
                        }
                    }
                }
            }
            createPassword()
        }
        return view
    }

    override fun onDestroyView() {
        // Removes the listener saved in keyboardListener, so the closure holding the old view
        // stops running after the view is gone.
        requireActivity().window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
        super.onDestroyView()
    }

    companion object {
        /**
         * Tag used for Log output from this fragment.
         */
        const val TAG = "H2O CreatePasswordFragment"

        /**
         * Takes no arguments, so the instance starts with no Bundle.
         */
        @JvmStatic
        fun newInstance() = CreatePasswordFragment().apply {
        }
    }
}

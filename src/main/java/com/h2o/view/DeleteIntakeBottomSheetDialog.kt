/*
 * Bottom sheet that shows one water intake entry, with its amount and formatted time, and deletes
 * it on request. Pressing delete shows a progress dialog and sends the delete request on the IO
 * dispatcher inside the view's lifecycle scope. Once the call returns, the progress dialog is
 * hidden. On success the listener is notified and the sheet closes; on error a snackbar shows the
 * server's message or a fallback text. The entry and listener arrive only through the constructor,
 * so onCreate closes any sheet rebuilt from saved state. The sheet's default background is made
 * transparent in both onCreateDialog and onStart.
 */
package com.h2o.view

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.h2o.R
import com.h2o.Utils
import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.responses.CommonResponse
import com.h2o.models.responses.WaterIntakeRow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. The framework
 * needs one to re-create a fragment. The defaults are an empty row and a listener that does
 * nothing.
 */
class DeleteIntakeBottomSheetDialog(
    private val waterIntakeRow: WaterIntakeRow = WaterIntakeRow("", "", "", ""),
    private val listener: DeleteIntakeBottomSheetDialog.ResultListener = object : ResultListener { override fun onResult() {} }
) : BottomSheetDialogFragment() {
    companion object {
        const val TAG = "H2O DeleteIntakeBottomSheet"
    }

    /**
     * A sheet re-created after a rotation or a process restore has lost the callback and values
     * its caller passed, so it closes before its view is made.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = BottomSheetDialog(requireContext(), R.style.MyTransparentBottomSheetDialog)
        // Finds the sheet's container when the dialog is shown and clears its background colour.
        // If no container is found, the safe call leaves everything unchanged.
        bottomSheetDialog.setOnShowListener {
            // Get the dialog and set the background to transparent
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(
                com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
        }
        return bottomSheetDialog
    }

    // Also clears the background of the content view's parent. This does nothing when there is no
    // view or its parent is not a View.
    override fun onStart() {
        super.onStart()
        (view?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.bottom_sheet_delete_intake, container, false)


        val labelWaterIntake = view.findViewById<TextView>(R.id.label_water_intake)
        val labelDateAndTime = view.findViewById<TextView>(R.id.label_date_time)



        // Shows the amount with an "ml" suffix. The stored time string goes through
        // Utils.formatDateString before display.
        labelWaterIntake.text = "${waterIntakeRow.amountMl}ml"
        labelDateAndTime.text = Utils.formatDateString(waterIntakeRow.atTime)



        view.findViewById<Button>(R.id.button_cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<Button>(R.id.button_delete).setOnClickListener {

            // The progress dialog opened here is hidden again in each branch of the result
            // handling below.
            Utils.showProgressDialog(requireActivity())

            // Using the view's lifecycle scope means the coroutine is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                // The request runs off the main thread. The coroutine comes back to the main
                // thread with the result, so the UI work below is done there.
                val result = withContext(Dispatchers.IO) {
                    RetrofitClient.call(
                        {
                            val apiService = RetrofitClient.instance.create(ApiService::class.java)
                            // The request body holds the row id, converted to Int, under the key
                            // "id".
                            val map = mapOf("id" to waterIntakeRow.id.toInt())
                            apiService.deleteWaterIntake( map)
                        },
                        CommonResponse::class.java
                    )
                }
                // requireView and requireActivity would throw once the fragment is detached or has
                // no view, so results that arrive late are ignored.
                if (isAdded && view != null) {
                    when (result) {
                        is ApiResult.Success -> {
                            Utils.hideProgressDialog()
                            // The listener is called before the sheet closes, so the caller can
                            // react to the deletion first.
                            listener.onResult()
                            dismiss()
                        }
                        is ApiResult.Error -> {
                            Utils.hideProgressDialog()
                            // An error result may still carry a parsed CommonResponse. Its message
                            // is shown when present; otherwise a generic text is used.
                            val basicResponse: CommonResponse? = result.data
                            Log.e("H2O HomeFragment", "Exception: ", result.exception)
                            Utils.showErrorSnackBar(
                                requireView(),
                                requireActivity(),
                                basicResponse?.message ?: "Something went wrong"
                            )
                        }
                    }
                }
            }
        }
        view.findViewById<ImageButton>(R.id.button_close).setOnClickListener {
            dismiss()
        }
        return view
    }

    // Callback fired once, only after the server confirms the delete succeeded.
    interface ResultListener {
        fun onResult()
    }
}

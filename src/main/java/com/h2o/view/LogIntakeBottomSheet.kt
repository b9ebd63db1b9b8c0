/*
 * A bottom sheet that collects a water amount in millilitres plus a date and time, then sends it
 * as a WaterIntakeRequest that adds a new entry or, when a WaterIntakeRow is passed, edits that
 * entry. onViewCreated wires the slider, text field, checkbox and pickers, and the add button
 * copies the field and the date and time labels into the shared waterIntakeRequest before calling
 * submitWaterIntake. That method runs the network call on the IO dispatcher. On success it
 * notifies the listener, posts a fragment result under TAG and closes. onCreateDialog and onStart
 * clear the sheet's container backgrounds.
 */
package com.h2o.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.slider.Slider
import com.h2o.R
import com.h2o.Utils
import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.requests.WaterIntakeRequest
import com.h2o.models.responses.CommonResponse
import com.h2o.models.responses.WaterIntakeRow

import java.text.SimpleDateFormat

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A non-null waterIntakeRow selects edit mode and prefills the fields. fromLogIntake shows
 * titleString and forces the date and time row visible. The default listener does nothing, so a
 * caller may instead rely on the fragment result alone.
 */
class LogIntakeBottomSheet(
    val waterIntakeRow: WaterIntakeRow? = null, val fromLogIntake: Boolean = false,
    val titleString: String = "",
    private val listener: ResultListener = object : ResultListener { override fun onResult() {} }
) : BottomSheetDialogFragment() {
    /**
     * A sheet re-created after a rotation or a process restore has lost the callback and values
     * its caller passed, so it closes before its view is made.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.bottom_sheet_log_intake, container, false)

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val slider = view.findViewById<Slider>(R.id.slider_intake)
        val tvAmount = view.findViewById<EditText>(R.id.tv_intake_amount)
        val tvIntakeMl = view.findViewById<TextView>(R.id.tv_intake_ml)
        val closeBtn = view.findViewById<ImageButton>(R.id.button_close)
        val addBtn = view.findViewById<Button>(R.id.button_add_intake)
        val checkbox = view.findViewById<MaterialCheckBox>(R.id.checkbox_log_earlier)
        val labelTitle = view.findViewById<TextView>(R.id.label_title)
        val labelTime = view.findViewById<TextView>(R.id.label_time)

        // Listener to track keyboard open/close and adjust padding
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            view.getWindowVisibleDisplayFrame(rect)
            val screenHeight = view.rootView.height
            // The part of the root view hidden below the visible frame becomes bottom padding,
            // which lifts the sheet above the keyboard; for example, a root height of 2400 with a
            // visible bottom of 1500 gives 900.
            val keypadHeight = screenHeight - rect.bottom

            // Adjust padding based on keypad height
            view.setPadding(0, 0, 0, keypadHeight)
        }

        // The first and third formats render the labels the user sees. The other two parse the
        // plain text the Utils pickers return. The add button reads the label text back, so labels
        // must stay in the display formats.
        val dateFormat = SimpleDateFormat("dd MMM yyyy")
        val pickerDateFormat = SimpleDateFormat("dd-MM-yyyy")
        val timeFormat = SimpleDateFormat("hh:mm a")
        val pickerTimeFormat = SimpleDateFormat("HH:mm")

        // Default mode: precise logging OFF
        labelTitle.text = "Log Real-Time Intake"
        labelTime.text = "1 Sept 2025 8:00PM"

        // Find views
        val llDateTime = view.findViewById<LinearLayout>(R.id.ll_date_time)
        val dateAutoTextView = view.findViewById<TextView>(R.id.date_auto_text_view)
        val timeAutoTextView = view.findViewById<TextView>(R.id.time_auto_text_view)
        dateAutoTextView.setOnClickListener {
            Utils.showDatePickDialog(requireActivity()) {
                // The picker's day-month-year text is parsed and then reformatted into the label's
                // display form.
                val date = pickerDateFormat.parse(it)
                dateAutoTextView.text = date?.let { it1 -> dateFormat.format(it1) }
            }
        }
        timeAutoTextView.setOnClickListener {
            Utils.showTimePicker(requireActivity()) {
                val time = pickerTimeFormat.parse(it)
                timeAutoTextView.text = time?.let { it1 -> timeFormat.format(it1) }
            }
        }

        dateAutoTextView.text = dateFormat.format(System.currentTimeMillis())
        timeAutoTextView.text = timeFormat.format(System.currentTimeMillis())
        // Listen for checkbox toggle

        checkbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Precise logging ON
                labelTitle.text = "Log Water Intake"
                llDateTime.visibility = View.VISIBLE
                labelTime.visibility = View.GONE
                labelTitle.setPadding(0, 0, 0, 28)
            } else {
                // Back to default mode
                labelTitle.text = "Log Real-Time Intake"
                labelTime.text = "1 Sept 2025 8:00PM"
                llDateTime.visibility = View.GONE
                labelTime.visibility = View.VISIBLE
                labelTitle.setPadding(0, 0, 0, 0)
            }
        }
        slider.setCustomThumbDrawable(R.drawable.ic_slider)

        // Show a "0" hint when the amount field is cleared
        tvAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The hint only fills the empty field; submitting empty text still sends 0, since
                // toIntOrNull returns null for it.
                if (s?.length == 0) tvAmount.hint = "0"
            }
        })

        // Prefill when editing an existing entry
        if (waterIntakeRow != null) {
            // Only the text field keeps the exact amount. The slider is capped at 1000, so 1500
            // shows "1500" in the field and the slider at 1000, and it takes the nearest step,
            // since a Slider throws on a value between steps (250 shows at 300). The slider
            // listener is attached after this block, so the slider does not overwrite the text.
            tvAmount.setText(waterIntakeRow.amountMl)
            tvIntakeMl.visibility = View.GONE
            if (waterIntakeRow.amountMl.toFloat() <= 1000f) {
                slider.value = (waterIntakeRow.amountMl.toFloat() / slider.stepSize).roundToInt() * slider.stepSize
            } else {
                slider.value = 1000f
            }
            dateAutoTextView.text =
                dateFormat.format(Utils.timeStampFromDate(waterIntakeRow.atTime))
            timeAutoTextView.text =
                timeFormat.format(Utils.timeStampFromDate(waterIntakeRow.atTime))
        } else {
            tvAmount.setText(slider.value.toInt().toString())
            tvIntakeMl.visibility = View.GONE
            // A new entry starts at 100 ml in both the field and the slider. Both are set before
            // the slider listener exists, so neither setting writes back into the other.
            tvAmount.setText("100")
            slider.value = 100f
            dateAutoTextView.text = dateFormat.format(System.currentTimeMillis())
            timeAutoTextView.text = timeFormat.format(System.currentTimeMillis())
        }

        // Sync slider → edittext
        slider.addOnChangeListener { _, value, _ ->
            tvAmount.setText(value.toInt().toString())
        }

        // Dismiss
        closeBtn.setOnClickListener { dismiss() }

        // Confirm action
        addBtn.setOnClickListener {

            // The amount comes from the text field. The slider only writes into the field and
            // nothing moves the slider when the user types, so a typed value above the slider's
            // range is sent as typed. Non-numeric text becomes 0.
            waterIntakeRequest.amountMl = tvAmount.text.toString().toIntOrNull() ?: 0
            waterIntakeRow?.let {
                // An id is set only when editing; for a new entry the request keeps whatever id it
                // was created with.
                waterIntakeRequest.id = waterIntakeRow.id.toInt()
            }
            val date = dateAutoTextView.text
            val time = timeAutoTextView.text
            // The date and time label texts are joined with one space, in the "dd MMM yyyy hh:mm
            // a" shape, and Utils.convertServerDateString turns them into the request's time
            // value.
            waterIntakeRequest.atTime = Utils.convertServerDateString("$date $time")
            submitWaterIntake()
        }

        if (fromLogIntake) {
            labelTitle.text = titleString
            llDateTime.visibility = View.VISIBLE
            labelTime.visibility = View.GONE
            val cardLogEarlier = view.findViewById<MaterialCardView>(R.id.card_log_earlier)
            cardLogEarlier.visibility = View.GONE
            labelTitle.setPadding(0, 0, 0, 32)
        }

        val llAddWaterIntake = view.findViewById<LinearLayout>(R.id.ll_add_water_intake)
        llAddWaterIntake.setOnClickListener {
            tvAmount.requestFocus()
            tvAmount.setSelection(tvAmount.text.toString().length) // move cursor to end

            val imm =
                context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            imm.showSoftInput(tvAmount, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    @SuppressLint("SetTextI18n")
    fun submitWaterIntake() {
        // The progress dialog shown here is hidden in both result branches below.
        Utils.showProgressDialog(requireActivity())
        // The view lifecycle scope cancels this coroutine if the sheet's view is destroyed while
        // the call is in flight.
        viewLifecycleOwner.lifecycleScope.launch {
            val apiResult = withContext(Dispatchers.IO) {
                // The presence of waterIntakeRow alone chooses between the edit endpoint and the
                // add endpoint; both send the same request object.
                if (waterIntakeRow != null) {
                    RetrofitClient.call(
                        { RetrofitClient.instance.create(ApiService::class.java).editWaterIntake(waterIntakeRequest) },
                        CommonResponse::class.java
                    )
                } else {
                    RetrofitClient.call(
                        { RetrofitClient.instance.create(ApiService::class.java).addWaterIntake(waterIntakeRequest) },
                        CommonResponse::class.java
                    )
                }
            }
            // The sheet may have closed during the call. Returning here stops any use of the view
            // or fragment manager on a detached fragment.
            if (!isAdded || view == null) return@launch

            when (apiResult) {
                is ApiResult.Success -> {
                    Utils.hideProgressDialog()
                    // The listener runs before the fragment result is posted and before the sheet
                    // is dismissed.
                    listener.onResult()

                    val result = Bundle()
                    // The result carries the sent amount as text under key "intake"; for example,
                    // 250 becomes "250ml".
                    result.putString("intake", "${waterIntakeRequest.amountMl}ml")
                    parentFragmentManager.setFragmentResult(TAG, result)
                    dismiss()
                }

                is ApiResult.Error -> {
                    Utils.hideProgressDialog()
                    // A message from the error response's body is preferred; otherwise a fixed
                    // fallback text is shown.
                    val msg = apiResult.data?.message ?: "Something went wrong"
                    Log.e("H2O HomeFragment", "Exception: ", apiResult.exception)
                    Utils.showErrorSnackBar(requireView(), requireActivity(), msg)
                }

            }
        }
    }

    // Override onCreateDialog to make the bottom sheet background transparent
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The custom style is applied to the dialog itself, and the show listener then clears
        // Material's own sheet container once that container exists.
        val dialog = BottomSheetDialog(requireContext(), R.style.MyTransparentBottomSheetDialog)
        dialog.setOnShowListener {
            // Material's design_bottom_sheet view is the frame that holds this fragment's layout;
            // it is looked up only after the dialog shows.
            val bottomSheet: FrameLayout? =
                dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)

            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
        }

        return dialog
    }

    // Override onStart to make the parent container background transparent
    override fun onStart() {
        super.onStart()

        // The fragment view's direct parent is the container whose default background would
        // otherwise appear behind the layout.
        val parent = view?.parent as? View
        parent?.setBackgroundColor(Color.TRANSPARENT)
    }

    // A request is created once per sheet instance and shared by the add button and
    // submitWaterIntake. Each tap overwrites its amount and time, so a retry after an error
    // resends the latest values.
    val waterIntakeRequest = WaterIntakeRequest()

    // onResult is called only after a successful add or edit, never on error.
    interface ResultListener {
        fun onResult()
    }

    companion object {
        /**
         * TAG also serves as the request key for the fragment result, so a parent must listen on
         * its fragment manager with this same key.
         */
        const val TAG = "H2O LogIntakeBottomSheet"
    }
}

/*
 * Lets the user pick a date and time for the Day 1 onboarding reminder, then schedules it after
 * they confirm. The two string fields hold the current pick as display text. They start at the
 * current moment, the picker callbacks replace them, and the confirm action reads them back to
 * compute the alarm time. The text inputs are made non-editable, so a tap opens a picker instead
 * of the keyboard.
 */
package com.h2o.fragments

import android.os.Bundle
import android.text.InputType
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.h2o.R
import com.h2o.Utils
import com.h2o.utils.AlarmScheduler
import com.h2o.view.MessageBottomSheetDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * This is the do it later screen of Onboarding
 */

class DoItLaterFragment : Fragment() {

    /**
     * Display text in the MMM d, yyyy pattern; the scheduling step parses it back with a matching
     * pattern, so it must keep this shape.
     */
    var selectedDate = ""
    var selectedTime = ""



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the view is created, so the slide animation is used when this fragment
        // enters.
        enterTransition = TransitionInflater.from(requireContext())
            .inflateTransition(R.transition.slide_right)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_do_it_later, container, false)

        view.findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            // Returns to the previous onboarding screen by popping the activity's back stack.
            requireActivity().supportFragmentManager.popBackStack()
        }

        val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
        // Twelve-hour time with an AM/PM marker, such as 02:30 PM; both display patterns use the
        // default locale, as the scheduling parse does.
        val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())

        // 1. Set the selected date and time to now
        selectedDate = dateFormat.format(Date())
        selectedTime = timeFormat.format(Date())

        // 2. Disable Keyboard for both fields
        view.findViewById<TextInputLayout>(R.id.date_layout).editText?.apply {
            // Not focusable, so a tap reaches the click listener below instead of raising the
            // keyboard.
            isFocusable = false
            isFocusableInTouchMode = false
            isClickable = true
            inputType = InputType.TYPE_NULL
        }
        view.findViewById<TextInputLayout>(R.id.time_layout).editText?.apply {
            isFocusable = false
            isFocusableInTouchMode = false
            isClickable = true
            inputType = InputType.TYPE_NULL
        }

        // 3. Pre-fill Text Fields
        view.findViewById<TextInputLayout>(R.id.date_layout).editText?.setText(selectedDate)
        view.findViewById<TextInputLayout>(R.id.time_layout).editText?.setText(selectedTime)

        // 4. Date Picker Logic with Save
        view.findViewById<TextInputLayout>(R.id.date_layout).editText?.setOnClickListener {
            Utils.showDatePickDialog(requireActivity()) {
                // The picker reports dd-MM-yyyy text, which is reformatted here to the field's MMM
                // d, yyyy pattern.
                val input = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(it)
                selectedDate = input?.let { it1 -> dateFormat.format(it1) }!!

                // Update UI
                view.findViewById<TextInputLayout>(R.id.date_layout).editText?.setText(selectedDate)
            }
        }

        // 5. Time Picker Logic with Save
        view.findViewById<TextInputLayout>(R.id.time_layout).editText?.setOnClickListener {
            Utils.showTimePicker(requireActivity()) {
                // The picker reports 24-hour text, so 14:30 is stored as 02:30 PM; this parser is
                // built without an explicit locale, unlike the others.
                val input = SimpleDateFormat("HH:mm").parse(it)
                selectedTime = input?.let { it1 -> timeFormat.format(it1) }!!

                // Update UI
                view.findViewById<TextInputLayout>(R.id.time_layout).editText?.setText(selectedTime)
            }
        }

        // 6. Schedule Button
        val scheduleButton = view.findViewById<MaterialButton>(R.id.btnSchedule)
        scheduleButton.setOnClickListener {
            // The first argument runs on confirm and reads the fields then; the message text is
            // fixed from the values current at this press.
            val messageBottomSheet = MessageBottomSheetDialog(
                {
                    // The fields hold display text, so the pick is read back in the same formats
                    // and scheduled like the other Day 1 reminders.
                    val scheduledAt = SimpleDateFormat("MMM d, yyyy hh:mm a", Locale.getDefault())
                        .parse("$selectedDate $selectedTime")!!.time
                    // The alarm time is the combined local date and time in epoch milliseconds.
                    AlarmScheduler.scheduleNotification(requireActivity(), scheduledAt, "Onboarding Notification", "Day 1 Onboarding")
                },
                "Confirm Date & Time",
                "Your 5-Day H2O Pro Day 1 Onboarding is scheduled for $selectedDate at $selectedTime",
                "Cancel",
                "Confirm"
            )

            messageBottomSheet.show(requireActivity().supportFragmentManager, "MessageBottomSheet")
        }
        return view
    }

    companion object {
        const val TAG = "H2O DoItLaterFragment"

        @JvmStatic
        fun newInstance() = DoItLaterFragment()
    }
}

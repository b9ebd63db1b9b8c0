/*
 * Runs the scheduling step of day 2 onboarding: the user picks a date and a time, confirms in a
 * bottom sheet, and the code sets a notification alarm at that moment. The two pickers write raw
 * values into selectedDate and selectedTime and write readable text into the two TextViews. The
 * schedule button listener, set in onStart, checks both the TextViews and the raw values before it
 * opens the confirmation sheet. Confirming sets the alarm, stores the nextDayScheduled flag and
 * swaps in ProtocolCompleteFragment. If that flag is already set when the view is created, the
 * fragment replaces itself with ProtocolCompleteFragment at once.
 */
package com.h2o.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.text.style.StyleSpan
import android.transition.TransitionInflater
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.h2o.R
import com.h2o.utils.AlarmScheduler
import com.h2o.utils.DateTimeUtils
import com.h2o.utils.OnboardingStateManager
import com.h2o.view.CustomBottomSheetDialog

import java.util.Calendar

/**
 * Handles scheduling process for day 2 onboarding session
 */

class ScheduleFragment : Fragment() {
    /**
     * Holds the confirmed time in 24-hour "HH:mm" form, which is the form passed to validation and
     * to getMsFromDate; it stays "00:00" until the time picker is confirmed.
     */
    private var selectedTime = "00:00"
    /**
     * Empty until the date picker is confirmed; after that it holds whatever
     * DateTimeUtils.msToDateString returned for the picked day.
     */
    private var selectedDate: String = ""

    /**
     * These views are assigned in onCreateView and read by the button listener that onStart sets,
     * so they depend on onCreateView running before onStart.
     */
    private lateinit var selectDate: TextView
    private lateinit var selectTime: TextView
    private lateinit var scheduleButton: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The transition is set in onCreate so it is in place before the fragment's first enter
        // animation.
        enterTransition =
            TransitionInflater.from(requireContext()).inflateTransition(R.transition.slide_right)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val onboardingStateManager = OnboardingStateManager(requireActivity())
        val view = inflater.inflate(R.layout.fragment_schedule, container, false)
        selectDate = view.findViewById(R.id.select_date)
        selectTime = view.findViewById(R.id.select_time)
        scheduleButton = view.findViewById(R.id.btn_schedule)
        val bg = view.findViewById<ImageView>(R.id.main_image)

        // The flag is read before any input is taken, so a schedule that already exists goes
        // straight to ProtocolCompleteFragment in the activity's main container; this view is
        // still inflated and returned.
        if (onboardingStateManager.nextDayScheduled) {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.main, ProtocolCompleteFragment.newInstance(), TAG).commit()
        }

        // The outline shadow color setters exist only from API 28 (P), so older devices keep the
        // default shadow colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val ambientColor = ContextCompat.getColor(requireActivity(), R.color.slider_thumb)
            val spotColor = ContextCompat.getColor(requireActivity(), R.color.slider_thumb)

            bg.outlineAmbientShadowColor = ambientColor
            bg.outlineSpotShadowColor = spotColor
        }

        val btnBack: ImageButton = view.findViewById(R.id.btnBack)
        btnBack.setOnClickListener {
            // Removes this fragment without a back stack entry, so nothing here returns to it
            // later.
            parentFragmentManager.beginTransaction().remove(this).commit()
        }

        // The callback is tied to viewLifecycleOwner, so it is unregistered when the view is
        // destroyed; while it is active, system back removes the fragment the same way btnBack
        // does.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    parentFragmentManager.beginTransaction().remove(this@ScheduleFragment).commit()
                }
            })

        selectDate.setOnClickListener {

            val dateValidator = DateValidatorPointForward.now()
            // The start bound is one day before today in UTC milliseconds, and
            // DateValidatorPointForward.now() is what greys out days before the current moment.
            val constraintsBuilder =
                CalendarConstraints.Builder().setStart(MaterialDatePicker.todayInUtcMilliseconds() - DateUtils.DAY_IN_MILLIS)  // Allow selection starting from today and beyond
                    .setValidator(dateValidator)

            val datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText("Select a date")
                .setCalendarConstraints(constraintsBuilder.build())
                .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                .build()

            datePicker.show(requireActivity().supportFragmentManager, "DATE_PICKER")

            // MaterialDatePicker hands back the chosen day as UTC midnight in milliseconds, and
            // that value is turned into the stored date string and then into display text.
            datePicker.addOnPositiveButtonClickListener { selection ->
                selectedDate = DateTimeUtils.msToDateString(selection)

                selectDate.text = DateTimeUtils.getFullDateString(selectedDate)
                Log.d("Selected Date", selection.toString())
            }
            datePicker.addOnNegativeButtonClickListener {
                datePicker.dismiss()
            }
        }

        selectTime.setOnClickListener {

            // The picker opens at the current hour and minute of the device's local time.
            val calendar = Calendar.getInstance()
            val timePicker = MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_12H)
                .setTitleText("Select Time").setHour(calendar.get(Calendar.HOUR_OF_DAY))
                .setMinute(calendar.get(Calendar.MINUTE)).build()

            timePicker.show(requireActivity().supportFragmentManager, "TIME_PICKER")

            timePicker.addOnNegativeButtonClickListener {
                timePicker.dismiss()
            }

            timePicker.addOnPositiveButtonClickListener {
                val hour = timePicker.hour
                val minute = timePicker.minute

                // Zero-padded 24-hour form, for example hour 21 and minute 5 give "21:05".
                selectedTime = String.format("%02d:%02d", hour, minute)

                val amPm = if (hour < 12) "AM" else "PM"
                // Converts to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, and 13 becomes 1 PM.
                val hour12 = when {
                    hour > 12 -> hour - 12
                    hour == 0 -> 12
                    else -> hour
                }

                val formattedTime = String.format("%02d", minute)
                // Only the minute is padded, so 21:05 shows as "9:05 PM".
                val displayTime = "${hour12}:$formattedTime $amPm"

                selectTime.text = displayTime
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The listener is set again on every onStart, and each time it replaces the previous one.
        scheduleButton.setOnClickListener {
            // The first two checks use the visible text; an empty field and one still showing the
            // literal "Select Date" or "Select Time" both count as missing.
            if (selectDate.text.toString().isNotEmpty() && selectTime.text.toString().isNotEmpty()) {
                if (selectDate.text.toString() != "Select Date" && selectTime.text.toString() != "Select Time") {
                    // Only a date and time that DateTimeUtils.validateDateTime accepts open the
                    // confirmation sheet; otherwise a toast asks for a future date and time.
                    if (DateTimeUtils.validateDateTime(selectedDate, selectedTime)) {
                        CustomBottomSheetDialog(
                            requireContext(), R.layout.bottom_sheet_confirm_datetime
                        ) { dialog, bottomSheet ->
                            val confirmationText: TextView? =
                                bottomSheet.findViewById(R.id.confirmation_text)
                            val cancelButton: MaterialButton = bottomSheet.findViewById(R.id.btn_cancel)
                            val btnConfirm: MaterialButton = bottomSheet.findViewById(R.id.btn_confirm)

                            cancelButton.setOnClickListener {
                                dialog.dismiss()
                            }

                            btnConfirm.setOnClickListener {
                                Log.d("time", selectedTime)

                                // The alarm time comes from joining the raw date and the 24-hour
                                // time with a space, for example "<date> 21:05".
                                AlarmScheduler.scheduleNotification(
                                    requireActivity(),
                                    DateTimeUtils.getMsFromDate("$selectedDate $selectedTime"),
                                    "Onboarding Notification",
                                    "Day 2 Started"
                                )
                                val onboardingStateManager =
                                    OnboardingStateManager(requireActivity())
                                // The flag is stored so that the next onCreateView of this
                                // fragment redirects at once.
                                onboardingStateManager.nextDayScheduled = true

                                // Uses this fragment's TAG for the replacement fragment, in the
                                // same container as the early redirect.
                                requireActivity().supportFragmentManager.beginTransaction()
                                    .replace(
                                        R.id.main,
                                        ProtocolCompleteFragment.newInstance(),
                                        TAG
                                    ).commit()

                                dialog.dismiss()
                            }

                            val text = SpannableStringBuilder()
                            text.append("Your 5-Day H20 Pro ")

                            // Append "Day 2" with emphasis
                            val day2 = SpannableString("Day 2 ")
                            day2.setSpan(StyleSpan(Typeface.BOLD), 0, day2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            text.append(day2)

                            // Append rest of the text
                            text.append("Onboarding is scheduled for ")

                            // Append "selectedDate and selectedTime" with emphasis
                            val dateTime = SpannableString("$selectedDate at ${selectTime.text}")
                            // The bold part combines the raw stored date string with the 12-hour
                            // text shown in selectTime, not the 24-hour value.
                            dateTime.setSpan(StyleSpan(Typeface.BOLD), 0, dateTime.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            text.append(dateTime)

                            // Set the constructed text to the TextView
                            confirmationText?.setText(text, TextView.BufferType.SPANNABLE)
                        }.show()
                    } else {
                        Toast.makeText(
                            requireActivity(), "Provide Future Date and Time", Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // Reached when a field still shows its placeholder text.
                    Toast.makeText(
                        requireActivity(), "Date or Time is missing", Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    requireActivity(), "Date or Time is missing", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    companion object {

        /**
         * Also used as the transaction tag when ProtocolCompleteFragment replaces this fragment.
         */
        const val TAG = "H2O ScheduleFragment"

        @JvmStatic
        fun newInstance() = ScheduleFragment()
    }
}

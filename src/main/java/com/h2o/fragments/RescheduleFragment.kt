package com.h2o.fragments

import android.graphics.Paint
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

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

import java.util.Calendar

/**
 * A simple [Fragment] subclass.
 * Use the [RescheduleFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class RescheduleFragment : Fragment() {
    private lateinit var selectDate : TextView
    private lateinit var selectTime : TextView
    private lateinit var scheduleButton : MaterialButton

    /**
     * Stays empty until a date is picked, while the time falls back to "00:00". Both are joined
     * into the string that is scheduled once they name a time still to come.
     */
    private var selectedDate : String = ""
    private var selectedTime : String = "00:00"
    companion object {
        const val TAG = "H2O RescheduleFragment"

        @JvmStatic
        fun newInstance(): RescheduleFragment {
            return RescheduleFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    /**
     * On Resume hide main Navigation Bottom bar
     */
    override fun onResume() {
        super.onResume()

        // Hidden here and shown again in onStop, so the bar comes back whenever this fragment
        // leaves the screen.
        requireActivity().findViewById<View>(R.id.bottomNavigationView).visibility = View.GONE
    }

    /**
     * On Fragment leave show main Navigation bottom bar
     */
    override fun onStop() {
        super.onStop()
        requireActivity().findViewById<View>(R.id.bottomNavigationView).visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_reschedule, container, false)

        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
        selectDate = view.findViewById<TextView>(R.id.select_date)
        selectTime = view.findViewById<TextView>(R.id.select_time)
        scheduleButton = view.findViewById(R.id.btn_schedule)

        view.findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            val fragmentManager = requireActivity().supportFragmentManager
            fragmentManager.popBackStack()
        }

        selectDate.setOnClickListener {
            val constraintsBuilder = CalendarConstraints.Builder()
                .setStart(MaterialDatePicker.todayInUtcMilliseconds() - DateUtils.DAY_IN_MILLIS)
                .setValidator(DateValidatorPointForward.now())
            val datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText("Select a date")
                .setCalendarConstraints(constraintsBuilder.build())
                .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                .build()
                datePicker. show(requireActivity().supportFragmentManager , "DATE_PICKER")

            // MaterialDatePicker reports the chosen day as UTC-midnight milliseconds.
            datePicker.addOnPositiveButtonClickListener { selectedDateMillis ->

                selectedDate = DateTimeUtils.msToDateString(selectedDateMillis)
                selectDate.text = DateTimeUtils.getFullDateString(selectedDate)
                Log.d("Selected Date" , selectedDateMillis.toString())
            }
            datePicker.addOnNegativeButtonClickListener { datePicker.dismiss() }
        }

        selectTime.setOnClickListener {

            // The picker opens at the current local hour and minute.
            val currentTime = Calendar.getInstance()

            val timePicker = MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_12H)
                .setTitleText("Select Time")
                .setHour(currentTime.get(Calendar.HOUR_OF_DAY))
                .setMinute(currentTime.get(Calendar.MINUTE))
                .build()

            timePicker.show(requireActivity().supportFragmentManager, "TIME_PICKER")

            timePicker.addOnNegativeButtonClickListener { timePicker.dismiss() }
            timePicker.addOnPositiveButtonClickListener {
                val hour = timePicker.hour
                val minute = timePicker.minute
                // The 24-hour "HH:mm" form is kept for scheduling, for example 13:05 stays
                // "13:05". The label below shows 12-hour time.
                selectedTime = String.format("%02d:%02d" , hour , minute)
                val amPm = if(hour < 12) "AM" else "PM"
                // For example, 0 becomes 12 AM, 12 stays 12 PM and 13 becomes 1 PM.
                val adjustedHour = when {                            // this will show time in 12 hr format
                    hour > 12 -> hour - 12
                    hour == 0 -> 12      // Convert midnight (0) to 12 AM
                    else -> hour         // Keep hours between 1-12 as-is
                }
                val formattedTime = "$adjustedHour:${String.format("%02d", minute)} $amPm"
                selectTime.text = formattedTime
            }
        }

        // OR-ing keeps the existing paint flags and only adds the underline, as in RecordingFragment.
        btnCancel.setPaintFlags(btnCancel.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        btnCancel.setOnClickListener {
            // This would allow the user to go back to the previous Fragment
            requireActivity().supportFragmentManager.popBackStack()
        }

        view.findViewById<MaterialButton>(R.id.btn_schedule).setOnClickListener {
            // As on the Schedule screen, only a picked date and time still to come is scheduled.
            if (!DateTimeUtils.validateDateTime(selectedDate, selectedTime)) {
                Toast.makeText(requireActivity(), "Provide Future Date and Time", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Date and time are joined with one space before DateTimeUtils parses them.
            AlarmScheduler.scheduleNotification(requireActivity() , DateTimeUtils.getMsFromDate("$selectedDate $selectedTime"), "Onboarding Notification", "Day 1 Onboarding")

            // After this Show the SessionLogsFragment
            requireActivity().supportFragmentManager.popBackStack()
        }

        return view
    }

}

/*
 * Wraps a Material bottom sheet that hosts a caller-supplied content layout inside a shared base
 * layout with a close icon; init inflates both, hands the content view to onViewReady, then
 * installs the result in the dialog. showSchedule fills a scheduling layout in which the date and
 * time fields open Material pickers. Their results are kept in local date and time strings and
 * shown as label text. The button passes them on only when both labels hold a choice and
 * DateTimeUtils.validateDateTime accepts them. show and dismiss forward to the inner dialog.
 */
package com.h2o.view

import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.h2o.R
import com.h2o.utils.DateTimeUtils
import java.util.Calendar

class CustomBottomSheetDialog(
    private val context: Context,
    private val contentLayoutRes: Int,
    private val onViewReady: (CustomBottomSheetDialog, View) -> Unit  = { _, _ -> }
) {

    private val dialog = BottomSheetDialog(context)

    // Frame in the base layout that holds the content layout; showSchedule looks up its view ids
    // here, so the content layout must provide them.
    private val container: FrameLayout

    init {
        val bottomSheetView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_base, null)
        container = bottomSheetView.findViewById(R.id.contentContainer)

        // Passing the container as parent with attachToRoot false gives the content the
        // container's layout params before the explicit addView.
        val contentView = LayoutInflater.from(context).inflate(contentLayoutRes, container, false)
        container.addView(contentView)

        // Runs after the content is attached to the base layout but before the base layout is
        // handed to the dialog.
        onViewReady(this, contentView)

        dialog.setContentView(bottomSheetView)

        // The close icon is found through the dialog, so it may sit in either the base or the
        // content layout; the safe call skips wiring if it is absent.
        val imgClose = dialog.findViewById<ImageView>(R.id.img_close)
        imgClose?.setOnClickListener {
            dialog.dismiss()
        }

        // Posted to the decor view so the lookup runs after the pending layout work; clearing the
        // Material frame's background lets the base layout's own background show through.
        dialog.window?.decorView?.post {
            val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundResource(android.R.color.transparent)
        }
    }
    fun showSchedule(
        title: String,
        description: String,
        buttonText: String,
        fragmentManager: FragmentManager,
        onButtonClick: (contentView: View, date: String, time: String) -> Unit = { _, _, _ -> }) {

        // The picks live in these locals, which the picker listeners capture; date stays empty
        // until a date is confirmed, and time starts as 00:00.
        var date = ""
        var time = "00:00"
        val titleView = container.findViewById<TextView>(R.id.title)
        val descriptionView = container.findViewById<TextView>(R.id.description)
        val scheduleButton = container.findViewById<MaterialButton>(R.id.btn_schedule)
        val selectDateView = container.findViewById<TextView>(R.id.select_date)
        val selectTimeView = container.findViewById<TextView>(R.id.select_time)

        titleView.text = title
        descriptionView.text = description
        selectDateView.setOnClickListener {
            // The start bound is one day before today in UTC milliseconds, and the forward
            // validator also disables days before today; the calendar opens on today.
            val startDateMs = MaterialDatePicker.todayInUtcMilliseconds() - DateUtils.DAY_IN_MILLIS
            val constraints = CalendarConstraints.Builder()
                .setStart(startDateMs)
                .setValidator(DateValidatorPointForward.now())
                .build()
            val calendar = MaterialDatePicker.Builder.datePicker()
                .setTitleText("Select a date")
                .setCalendarConstraints(constraints)
                .setSelection(MaterialDatePicker.todayInUtcMilliseconds()).build()
            calendar.show(fragmentManager, "DATE_PICKER")
            // The picker returns its selection in milliseconds; DateTimeUtils turns it into the
            // string used for validation and the callback, and into a fuller form for the label.
            calendar.addOnPositiveButtonClickListener {
                date = DateTimeUtils.msToDateString(it)
                selectDateView.text = DateTimeUtils.getFullDateString(date)
                Log.d("Selected Date", it.toString())
            }
            calendar.addOnNegativeButtonClickListener {
                calendar.dismiss()
            }

        }

        selectTimeView.setOnClickListener {
            // The time picker opens on the device's current local hour and minute.
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)

            val timePicker = MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_12H)
                .setTitleText("Select Time")
                .setHour(hour)
                .setMinute(minute)
                .build()

            timePicker.show(fragmentManager, "TIME_PICKER")

            timePicker.addOnNegativeButtonClickListener {
                timePicker.dismiss()
            }

            timePicker.addOnPositiveButtonClickListener {
                val selectedHour = timePicker.hour
                val selectedMinute = timePicker.minute

                // The 24-hour form, e.g. 14:05, is what validation and the callback receive; the
                // label gets a 12-hour form.
                time = String.format("%02d:%02d", selectedHour, selectedMinute)

                val amPm = if (selectedHour < 12) "AM" else "PM"
                // Display hour mapping: 0 shows 12 AM, 9 shows 9 AM, 12 shows 12 PM, 14 shows 2
                // PM.
                val formattedHour = when {
                    selectedHour > 12 -> selectedHour - 12
                    selectedHour == 0 -> 12
                    else -> selectedHour
                }
                val formattedMinute = String.format("%02d", selectedMinute)

                selectTimeView.text = "$formattedHour:$formattedMinute $amPm"
            }
        }



        scheduleButton.text = buttonText
        scheduleButton.visibility = View.VISIBLE
        scheduleButton.setOnClickListener {
           // Both labels must be non-empty and must differ from the literal texts "Select Date"
           // and "Select Time"; a label still showing either text leads to the missing-value
           // toast.
           if(selectDateView.text.toString().length > 0 && selectTimeView.text.toString().length > 0 && selectDateView.text.toString() != "Select Date" && selectTimeView.text.toString() != "Select Time")
           {
               if(DateTimeUtils.validateDateTime(date, time))
               {
                   // Receives the container, the date string from DateTimeUtils and the 24-hour
                   // time. The sheet closes only then; after a toast it stays open with the picks.
                   onButtonClick(container, date, time)
                   dialog.dismiss()
               }
               else
               {
                   Toast.makeText(context, "Provide Future Date and Time", Toast.LENGTH_SHORT).show()
               }
           }
           else
           {
               Toast.makeText(context, "Date or Time is missing", Toast.LENGTH_SHORT).show()
           }
        }

        // showSchedule shows the dialog itself, so callers need not call show afterwards.
        dialog.show()
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }


}

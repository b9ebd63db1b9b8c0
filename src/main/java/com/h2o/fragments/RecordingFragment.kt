/*
 * Runs a fixed-length onboarding countdown whose state (isRecording, isRecorded,
 * startRecordingTime) lives in OnboardingStateManager rather than in the fragment, so the
 * countdown outlives the view. onCreateView reads those flags and picks one of three paths: hand
 * off to DrinkingFragment, resume an active countdown, or show the record button that starts one.
 * updateProgressBar recomputes the display from the stored start time and re-posts itself every
 * second until time runs out, then flips the flags and swaps in DrinkingFragment. An AlarmManager
 * broadcast is set for the same end time so the receiver fires even if the screen is gone.
 */
package com.h2o.fragments

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.h2o.R
import com.h2o.receivers.ScheduledAlarmReceiver
import com.h2o.utils.AlarmScheduler
import com.h2o.utils.DateTimeUtils
import com.h2o.utils.OnboardingStateManager
import com.h2o.view.CircularTimerView
import com.h2o.view.CustomBottomSheetDialog

import java.util.Locale

class RecordingFragment : Fragment() {


    private lateinit var progressBar: CircularTimerView
    private lateinit var textMinute : TextView
    private lateinit var textSeconds : TextView
    /**
     * Length of the countdown in milliseconds, 10 * 1000 = 10,000. The progress math and the alarm
     * trigger time both use it, so the on-screen timer and the alarm end together when both start
     * at the same moment.
     */
    val duration : Long = 10 * 1000
    companion object {
        const val TAG = "H2O RecordingFragment"

        @JvmStatic
        fun newInstance(): RecordingFragment {
            return RecordingFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enterTransition = TransitionInflater.from(requireContext())
            .inflateTransition(R.transition.slide_right)
    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_recording, container, false)

        // The flags are read once here to choose the path; later changes only take effect through
        // updateProgressBar or the next onCreateView.
        val onboardingStateManager = OnboardingStateManager(requireActivity())
        val isRecorded: Boolean = onboardingStateManager.isRecorded
        val isRecording: Boolean = onboardingStateManager.isRecording

        val imgEndOnboarding = view.findViewById<ImageView>(R.id.img_end_activity)
        val imgBackground = view.findViewById<ImageView>(R.id.img_top_activity)
        val btnRecord = view.findViewById<MaterialButton>(R.id.btn_start_recording)
        textMinute = view.findViewById<TextView>(R.id.tv_record_time_min)
        textSeconds = view.findViewById<TextView>(R.id.tv_record_time_sec)
        progressBar = view.findViewById<CircularTimerView>(R.id.recording_progress)

        view.findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            val fragmentManager = requireActivity().supportFragmentManager
            fragmentManager.popBackStack()
        }

        view.findViewById<TextView>(R.id.tv_end_onboarding).setOnClickListener {
            val bottomSheet = CustomBottomSheetDialog(requireActivity(), R.layout.bottom_sheet_schedule)
            bottomSheet.showSchedule("End Onboarding?" ,
                "If you End Onboarding, you will need to reschedule Day 1" ,
                "End and Reschedule Day 1",requireActivity().supportFragmentManager){ _, dateString, timeString ->

                AlarmScheduler.scheduleNotification(requireActivity() , DateTimeUtils.getMsFromDate("$dateString $timeString"), "Onboarding Notification", "Day 1 Onboarding")
            }

        }

        imgBackground.setBackgroundResource(R.drawable.circle_hydration_with_border)
        imgBackground.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white))

        view.findViewById<TextView>(R.id.tv_end_onboarding)
            .setPaintFlags(view.findViewById<TextView>(R.id.tv_end_onboarding).paintFlags or Paint.UNDERLINE_TEXT_FLAG )


        // If user has already recorded do Not show the recording button and directly end
        if(isRecorded){

            // The view is still returned because onCreateView must return one, even though the
            // replace transaction swaps this fragment out.
            val fragmentManager = requireActivity().supportFragmentManager

            fragmentManager.beginTransaction()
                .replace(R.id.main, DrinkingFragment.newInstance(), "H2O DrinkingFragment")
                .commit()

            return view
        }

        // Update timer data even when recording
        if(isRecording){
            // A countdown is already running, for example after leaving and returning, so it
            // continues from the stored start instead of restarting.
            btnRecord.visibility = View.GONE
            updateProgressBar()
            return view
        }

        // Show record Button
        btnRecord.visibility = View.VISIBLE
        btnRecord.setOnClickListener {

            // Start Recording when button is clicked
            onboardingStateManager.startRecordingTime = System.currentTimeMillis()
            // The start time is stored before the flag and the first tick, because
            // updateProgressBar returns early unless isRecording is true and measures elapsed time
            // from that start.
            onboardingStateManager.isRecording = true
            scheduleTimerNotification("Remaining Time: 00:30:00", "Drink 250ml within 30mins", true, "Start Drinking")

            updateProgressBar()
            btnRecord.visibility = View.GONE
        }
        return view
    }

    /**
     * Kept in one field so that removeCallbacks receives the same Runnable object that postDelayed
     * queued.
     */
    private val progressRunnable = Runnable { this.updateProgressBar() }

    fun updateProgressBar(){
        // Everything is derived from persisted state and the clock, so a tick after a pause or
        // recreation shows the right remaining time without any counter held in the fragment.
        val onboardingStateManager = OnboardingStateManager(requireActivity())
        // If not recording return
        if(!onboardingStateManager.isRecording) return

        val currentTime = System.currentTimeMillis()
        val startTime = onboardingStateManager.startRecordingTime
        val elapsedTime = currentTime - startTime
        // Example: start 1,000 and now 4,500 give elapsed 3,500 and remaining 6,500. Once past the
        // end, remaining is clamped to 0 so the text never goes negative.
        val timeRemaining = (duration - elapsedTime).coerceAtLeast(0)

        // The fraction elapsed/duration is scaled by 0.25, so elapsed 5,000 gives 0.125 and the
        // end gives 0.25. Elapsed is not clamped, so a late tick can pass a value above 0.25.
        progressBar.setProgress((elapsedTime.toDouble() / duration * 0.25).toFloat())

        // Update timer text
        val seconds = timeRemaining / 1000
        // Integer division drops the partial second: 6,500 ms becomes 6 s, shown as 00 and 06.
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60

        // Update UI
        textMinute.text = String.format(Locale.US, "%02d", minutes)
        textSeconds.text = String.format(Locale.US, "%02d", remainingSeconds)

        // Setting isRecorded makes any later onCreateView skip straight to DrinkingFragment.
        if(elapsedTime >= duration) {

            // Stop Recording
            onboardingStateManager.isRecording = false
            onboardingStateManager.isRecorded = true

            // Go to the Drinking Fragment
            val fragmentManager = requireActivity().supportFragmentManager

            fragmentManager.beginTransaction()
                .replace(R.id.main, DrinkingFragment.newInstance(), "H2O DrinkingFragment")
                .commit()

            println("Timer finished")
            return
        }

        // Re-posts itself once a second while recording. The loop stops when the timer finishes
        // (that branch returns before this line) or in onPause/onDestroyView; onResume starts it
        // again.
        progressBar.postDelayed(progressRunnable ,1000)

    }

    /**
     * Schedules or update a notification for timer completion
     */
    private fun scheduleTimerNotification(title: String, description: String , showAction : Boolean = false , actionText: String? = null) {
        // The title, description and action flags travel as extras to ScheduledAlarmReceiver.
        // ShowActionString is added only when showAction is true and actionText is non-null.
        val intent = Intent(requireContext(), ScheduledAlarmReceiver::class.java).apply {
            putExtra("Title", title)
            putExtra("Description", description)
            putExtra("ShowAction" , showAction)
            putExtra("FragmentToOpen","DrinkingFragment")
            if(showAction && actionText!=null){
                putExtra("ShowActionString" , actionText)
            }
        }

        // With request code 4 and FLAG_UPDATE_CURRENT, a later call with a matching intent reuses
        // this PendingIntent with fresh extras. Setting an alarm with it replaces the earlier
        // alarm rather than adding a second one.
        val pendingIntent = PendingIntent.getBroadcast(
            requireContext(),
            4, // Use the same ID for updates
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val triggerTime = System.currentTimeMillis() + duration

        // From Android 12 onward, exact alarms depend on canScheduleExactAlarms. Without that
        // permission the code falls back to set, which the system may deliver late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
                )
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
            }
        } else {
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                pendingIntent
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // onPause dropped the pending tick, so the countdown goes on from the stored start; a tick
        // that onCreateView posted is replaced, not doubled.
        progressBar.removeCallbacks(progressRunnable)
        updateProgressBar()
    }

    /**
     * Only the pending tick is dropped; the stored start time keeps the countdown going while
     * paused.
     */
    override fun onPause() {
        super.onPause()
        progressBar.removeCallbacks(progressRunnable)
    }

    /**
     * Removes any queued tick so the Runnable does not run against views that have been released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        progressBar.removeCallbacks(progressRunnable)
    }
}

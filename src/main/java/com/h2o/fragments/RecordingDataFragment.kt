/*
 * Runs a countdown of post-water recording whose start time is kept in OnboardingStateManager, so
 * the countdown continues across view or fragment recreation. onCreateView chooses by two stored
 * flags: if already recorded, it jumps to SessionOverviewFragment; if recording, it resumes
 * ticking; otherwise it stores a new start time and begins. updateProgressBar recomputes elapsed
 * time from the stored start, redraws the ring and the mm:ss text, and reposts itself once a
 * second until the duration is reached. At that point it flips the flags and shows the session
 * overview. onPause, onResume and onDestroyView cancel or restart the pending tick.
 */
package com.h2o.fragments

import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.h2o.R
import com.h2o.utils.AlarmScheduler
import com.h2o.utils.DateTimeUtils
import com.h2o.utils.OnboardingStateManager
import com.h2o.view.CircularTimerView
import com.h2o.view.CustomBottomSheetDialog
import java.util.Locale

class RecordingDataFragment : Fragment() {

    companion object {
        const val TAG = "H2O RecordingDataFragment"
        @JvmStatic
        fun newInstance(): RecordingDataFragment {
            return RecordingDataFragment()
        }
    }

    /**
     * Minute and second text views, assigned in onCreateView before the first updateProgressBar
     * call.
     */
    private lateinit var textMinute: TextView
    private lateinit var textSeconds: TextView

    /**
     * Besides drawing progress, this view hosts the one-second ticks through postDelayed and
     * removeCallbacks.
     */
    private lateinit var progressBar: CircularTimerView

    /**
     * Duration in milliseconds: 10000 is 10 seconds, so the minute text always reads "00".
     */
    val duration: Long = 10000
    /**
     * A single Runnable instance lets removeCallbacks cancel exactly the tick that was posted.
     */
    private val progressRunnable = Runnable {
        updateProgressBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_recording_data, container, false)

        val stateManager = OnboardingStateManager(requireActivity())
        // Both flags are read once here; updateProgressBar reads them again on every tick.
        val isRecorded = stateManager.postWaterRecorded
        val isRecording = stateManager.postWaterRecording


        textMinute = view.findViewById(R.id.tv_record_time_min)
        textSeconds = view.findViewById(R.id.tv_record_time_sec)
        progressBar = view.findViewById(R.id.recording_progress)

        val btnBack: ImageButton = view.findViewById(R.id.btnBack)
        btnBack.setOnClickListener {
            // Removes this fragment with a direct transaction instead of popping the back stack.
            parentFragmentManager.beginTransaction()
                .remove(this)
                .commit()
        }

        // Tied to viewLifecycleOwner, so system back is intercepted only while this view exists,
        // and it does the same removal as the back button.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                parentFragmentManager.beginTransaction()
                    .remove(this@RecordingDataFragment)
                    .commit()
            }
        })

        // Opens the schedule sheet. The chosen date and time are joined with one space and
        // converted by DateTimeUtils.getMsFromDate into the trigger time for the Day 1
        // notification.
        view.findViewById<TextView>(R.id.tv_end_onboarding).setOnClickListener {
            CustomBottomSheetDialog(
                requireActivity(),
                R.layout.bottom_sheet_schedule,
            ).showSchedule(
                title = "End Onboarding?",
                description = "If you End Onboarding, you will need to reschedule Day 1",
                                              buttonText = "End and Reschedule Day 1",
                                              fragmentManager = requireActivity().supportFragmentManager
                ) { view, chosenDate, chosenTime ->
                    AlarmScheduler.scheduleNotification(
                        requireActivity(),
                        DateTimeUtils.getMsFromDate(chosenDate + " " + chosenTime),
                        "Onboarding Notification",
                        "Day 1 Onboarding"
                    )
                }
        }
        // OR adds the underline and keeps the existing paint flags.
        view.findViewById<TextView>(R.id.tv_end_onboarding).paintFlags =
            view.findViewById<TextView>(R.id.tv_end_onboarding).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        when {
            // Checked first, so if both flags are set, the finished state wins and no tick is
            // started.
            isRecorded -> {
                Log.d(TAG, "already recorded recording")
                requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.main, SessionOverviewFragment.newInstance(), SessionOverviewFragment.TAG)
                .commit()
            }
            isRecording -> {
                Log.d(TAG, "continue recording")
                updateProgressBar()
            }
            else -> {
                Log.d(TAG, "start recording")
                // The start time is saved before the first update, so that update sees about 0 ms
                // passed: the ring is at 0.69 and the text reads "00" "10".
                stateManager.postWaterRecording = true
                stateManager.postWaterRecordingTime = System.currentTimeMillis()
                updateProgressBar()
            }
        }

        return view
    }

    fun updateProgressBar() {
        Log.d(TAG, "update progress bar call")

        // A fresh manager on every tick reads the persisted flags and start time.
        val stateManager = OnboardingStateManager(requireActivity())
        // Returning without posting ends the tick loop once recording is no longer flagged.
        if (!stateManager.postWaterRecording) {
            return
        }

        val now = System.currentTimeMillis()
        val timePassed = now - stateManager.postWaterRecordingTime
        // Clamped so the remaining time never goes negative once the duration is exceeded, for
        // example 12000 ms passed gives 0.
        val timeRemaining = (duration - timePassed).coerceAtLeast(0)
        // Clamped to 0..1, so 12000 ms passed gives 1.0, not 1.2.
        val progress = (timePassed.toDouble() / duration).coerceIn(0.0, 1.0)
        // Maps the fraction onto 0.69..1.0 of the ring. For example, 4000 ms gives 0.4, then 0.4 ×
        // 0.31 + 0.69 = 0.814.
        progressBar.setProgress((progress * 0.31f).toFloat() + 0.69f)

        // Integer division truncates: 5500 ms remaining gives 5 seconds, which is 0 minutes and 5
        // seconds, shown as "00" and "05".
        val secondsLeft = (timeRemaining.coerceAtLeast(0) / 1000)
        val minutesLeft = secondsLeft / 60
        val secondsPart = secondsLeft % 60

        // Set text for each TextView
        textMinute.text = String.format(Locale.US, "%02d", minutesLeft)
        textSeconds.text = String.format(Locale.US, "%02d", secondsPart)

        // The flags are flipped before the replace, so a later onCreateView takes the recorded
        // branch straight to the overview.
        if (timePassed >= duration) {
            stateManager.postWaterRecording = false
            stateManager.postWaterRecorded = true
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.main, SessionOverviewFragment.newInstance(), SessionOverviewFragment.TAG)
                .commit()
            println("Timer finished")
        } else {
            // Each tick recomputes from the clock, so a late tick shows the correct time instead
            // of adding up drift.
            progressBar.postDelayed(progressRunnable, 1000) // update every second
        }
    }

    override fun onResume() {
        super.onResume()
        // onPause dropped the pending tick, so the loop starts again; a tick that onCreateView
        // posted is replaced, not doubled.
        progressBar.removeCallbacks(progressRunnable)
        updateProgressBar()
    }

    override fun onPause() {
        super.onPause()
        // Only the pending tick is dropped; onResume posts it again. Elapsed time comes from the
        // stored start, so nothing drifts while paused.
        progressBar.removeCallbacks(progressRunnable) // Stop updates if fragment goes invisible
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the pending tick here keeps updateProgressBar from running after this view is
        // gone.
        progressBar.removeCallbacks(progressRunnable)
    }

}

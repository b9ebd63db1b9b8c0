/*
 * Runs the one-minute water-drinking step of onboarding. Its progress lives in
 * OnboardingStateManager rather than in the fragment, so it survives leaving the screen.
 * onCreateView reads the stored state and picks one of three paths: already drunk (hand off to
 * RecordingDataFragment), timer running (resume the countdown) or not started (the first tap
 * stamps the start time). updateProgressBar recomputes everything from the stored start time once
 * a second and marks the step done when the minute is up. onPause and onDestroyView stop the tick
 * and, while the timer runs, post a notification that reopens this screen.
 */
package com.h2o.fragments

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.h2o.R
import com.h2o.activities.DaysOnboardingActivity
import com.h2o.utils.AlarmScheduler
import com.h2o.utils.DateTimeUtils
import com.h2o.utils.OnboardingStateManager
import com.h2o.view.CircularTimerView
import com.h2o.view.CustomBottomSheetDialog
import java.util.Locale

class DrinkingFragment : Fragment() {
    /**
     * Length of the countdown in milliseconds. updateProgressBar, formatDuration and
     * getRemainingTime all measure against it, so changing it changes the timer, the ring's rate
     * and the notification text together.
     */
    val duration = 60000L // 1 minute
    /**
     * A single shared Runnable instance, so removeCallbacks can find and drop the pending tick by
     * identity.
     */
    private val progressRunnable = Runnable { updateProgressBar() }
    private lateinit var progressBar: CircularTimerView
    private lateinit var textMinute: TextView
    private lateinit var textSeconds: TextView

    companion object {
        const val TAG = "H2O DrinkingFragment"
        @JvmStatic
        fun newInstance(): DrinkingFragment {
            return DrinkingFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_drinking, container, false)
        val btnDrinking = view.findViewById<MaterialButton>(R.id.btn_drinking)
        val onboardingManager = OnboardingStateManager(requireActivity())
        val hasDrunkWater = onboardingManager.hasDrunkWater
        val isDrinkingWater = onboardingManager.drinkingWater
        val waterDrinkingTime = onboardingManager.waterDrinkingTime

        val btnComplete = view.findViewById<MaterialButton>(R.id.btn_complete_drinking)
        val imgBottom = view.findViewById<ImageView>(R.id.img_bottom_activity)
        textMinute = view.findViewById<TextView>(R.id.tv_record_time_min)
        textSeconds = view.findViewById<TextView>(R.id.tv_record_time_sec)
        progressBar = view.findViewById<CircularTimerView>(R.id.recording_progress)

        val btnBack = view.findViewById<ImageButton>(R.id.btnBack)
        btnBack.setOnClickListener {
            // This will properly remove the fragment
            parentFragmentManager.beginTransaction()
                .remove(this)
                .commit()
        }

        // Add back press handling
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // Registered against viewLifecycleOwner, so the callback is dropped with the view
                // and a recreated view registers a fresh one instead of stacking them.
                override fun handleOnBackPressed() {
                    parentFragmentManager.beginTransaction()
                        .remove(this@DrinkingFragment)
                        .commit()
                }
            }
        )
        // The states are checked in this order, so hasDrunkWater wins over drinkingWater and a
        // finished step never reopens the timer.
        if (hasDrunkWater){
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.main,
                    RecordingDataFragment.newInstance(),
                    "H2O RecordingDataFragment").commit()
        }
        else if (isDrinkingWater){
            // The timer is already running from an earlier visit. The button goes straight to its
            // completing role, and the tick loop restarts from the stored start time.
            btnDrinking.text = "Complete Drinking"
            btnDrinking.setOnClickListener{
                // Tapping before the minute is up also completes the step.
                onboardingManager.hasDrunkWater = true
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.main,
                        RecordingDataFragment.newInstance(),
                        "H2O RecordingDataFragment").commit()
                    //Go to next screen
            }
            updateProgressBar()
        } else {
            // On the first visit, the initial tap records the start and kicks off the tick loop.
            // It then swaps in the completing listener, so the button's second tap finishes the
            // step.
            btnDrinking.setOnClickListener{
               onboardingManager.drinkingWater = true
                // Every later tick and getRemainingTime subtract from this wall-clock start. For
                // example, a start 20,000 ms ago leaves 40,000 ms, shown as 00:40.
                onboardingManager.waterDrinkingTime = System.currentTimeMillis()
                updateProgressBar()
                btnDrinking.text = "Complete Drinking"
                btnDrinking.setOnClickListener{
                    onboardingManager.hasDrunkWater = true
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.main,
                            RecordingDataFragment.newInstance(),
                            "H2O RecordingDataFragment").commit()
                }
            }
        }

        val endOnboardingTextView = view.findViewById<TextView>(R.id.tv_end_onboarding)
        // The dialog's callback schedules a Day 1 notification at the chosen date and time. The
        // two values are joined as "date time" for DateTimeUtils.getMsFromDate.
        endOnboardingTextView.setOnClickListener{
            val mBottomSheetDialog1 =
                CustomBottomSheetDialog(requireActivity(), R.layout.bottom_sheet_schedule)
            mBottomSheetDialog1.showSchedule(
                "End Onboarding?",
                "If you End Onboarding, you will need to reschedule Day 1",
                "End and Reschedule Day 1",
                requireActivity().supportFragmentManager
            ) {view,date,time->
                AlarmScheduler.scheduleNotification(
                    requireActivity(),
                    DateTimeUtils.getMsFromDate("$date $time"),
                    "Onboarding Notification",
                    "Day 1 Onboarding"
                )
            }
        }

        endOnboardingTextView.paintFlags = view.findViewById<TextView>(R.id.tv_end_onboarding).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Sets the ring's starting value of 0.25, which replaces any value drawn by the
        // updateProgressBar call above. The next tick redraws the ring from the elapsed time.
        progressBar.setProgress(0.25f) // 25% progress
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Recomputes the countdown from the stored start time rather than counting ticks, so time
     * spent paused or off-screen is accounted for when the loop restarts.
     */
    fun updateProgressBar() {
        // The posted runnable can fire after the fragment is detached, and this guard stops
        // requireActivity from throwing then.
        if (!isAdded || requireActivity().isFinishing) return

        val onboardingManager = OnboardingStateManager(requireActivity())
        // Ends the loop once the running flag has been cleared.
        if (!onboardingManager.drinkingWater) return

        val startTime = onboardingManager.waterDrinkingTime
        val elapsedTime = System.currentTimeMillis() - startTime
        val remainingTime = (duration - elapsedTime).coerceAtLeast(0L)
        // Progress runs linearly from 0.25 to 0.5. For example, at 30,000 ms elapsed it is 0.25 +
        // 0.25 × 0.5 = 0.375.
        val progress = 0.25f + ((0.25 * (elapsedTime.toDouble() / duration)).toFloat())
        progressBar.setProgress(progress)

        // For 41,500 ms remaining, integer division gives 41 whole seconds, so 0 minutes and 41
        // seconds, shown as "00" and "41".
        val minutes = remainingTime / 1000 / 60
        val seconds = remainingTime / 1000 % 60
        textMinute.text = String.format(Locale.US, "%02d", minutes)
        textSeconds.text = String.format(Locale.US, "%02d", seconds)

        // On finish, drinkingWater is cleared before leaving, so onPause and onDestroyView see no
        // running timer and post no notification.
        if (elapsedTime >= duration) {
            onboardingManager.drinkingWater = false
            onboardingManager.hasDrunkWater = true
            // Replaces the container with a fresh DrinkingFragment. Its onCreateView sees
            // hasDrunkWater and passes on to RecordingDataFragment.
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(
                    R.id.main,
                    newInstance(),
                    DrinkingFragment.TAG
                )
                .commit()
            println("Timer finished")
            return
        }
        // Repeats once a second on the view's handler. onPause and onDestroyView remove it, and
        // onResume starts it again. A tick already pending is taken off first, so the calls from
        // onCreateView and onResume run one loop, not two.
        progressBar.removeCallbacks(progressRunnable)
        progressBar.postDelayed(progressRunnable, 1000)
    }

    /**
     * Posts a notification at once that reopens DaysOnboardingActivity with this fragment named in
     * the extras. Nothing appears when notifications are turned off, and a SecurityException is
     * only logged.
     */
    private fun scheduleTimerNotification(
        title: String,
        description: String,
        showAction: Boolean = false,
        buttonText: String? = null
    ) {
        val context: Context = requireContext()

        // Intent to navigate back to the app
        val intent = Intent(context, DaysOnboardingActivity::class.java).apply {
            putExtra("FragmentToOpen", "DrinkingFragment")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // refreshes its extras. FLAG_IMMUTABLE keeps the receiving side from altering the intent.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Build the notification
        val notificationBuilder = NotificationCompat.Builder(context, "hydrate_channel")
            .setSmallIcon(R.drawable.ic_app_notification)
            .setContentTitle(title)
            .setContentText(description)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // Add button action if provided
        if (showAction && !buttonText.isNullOrEmpty()) {
            // The action button fires the same PendingIntent as tapping the notification body.
            notificationBuilder.addAction(
                0, buttonText, pendingIntent
            )
        }

        try {
            val notificationManager = NotificationManagerCompat.from(context)
            if (notificationManager.areNotificationsEnabled()) {
                // The fixed id 3 means that posts from onPause and onDestroyView replace one
                // notification rather than adding a second.
                notificationManager.notify(3, notificationBuilder.build())
            }
        } catch (e: SecurityException) {
            Log.e("Notification", "SecurityException while showing notification", e)
        }
    }

    /**
     * Formats the full duration as MM:SS; with 60,000 ms this gives "01:00".
     */
    fun formatDuration():String{
        val minutes = duration / 1000 / 60
        val seconds = duration / 1000 % 60
        return String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    /**
     * Uses the same arithmetic as updateProgressBar but takes a Context instead of relying on the
     * fragment being attached. Returns "00:00" whenever the timer is not running.
     */
    fun getRemainingTime(context: Context):String{
        val onboardingManager = OnboardingStateManager(context)
        val isDrinkingWater =onboardingManager.drinkingWater
        if (!isDrinkingWater){
            return "00:00"
        }
        val startTime = onboardingManager.waterDrinkingTime
        val elapsedTime = System.currentTimeMillis() - startTime
        val remainingTime = (duration - elapsedTime).coerceAtLeast(0L)
        val minutes = remainingTime / 1000 / 60
        val seconds = remainingTime / 1000 % 60
        return String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    override fun onResume() {
        Log.d("DEBUG", "Resume call")
        super.onResume()
        val onboardingManager = OnboardingStateManager(requireActivity())
        val isDrinkingWater = onboardingManager.drinkingWater
        if (isDrinkingWater) {
            updateProgressBar()
        }
    }

    override fun onDestroyView() {
        Log.d("DEBUG", "Destroy call")
        super.onDestroyView()
        val onboardingManager = OnboardingStateManager(requireActivity())
        val isDrinkingWater = onboardingManager.drinkingWater
        val hasDrunkWater = onboardingManager.hasDrunkWater
        // Posts a reminder only while the timer runs and the step is unfinished. The remaining
        // time is fixed at the moment of posting and does not count down in the notification.
        if (isDrinkingWater and !hasDrunkWater) {
            scheduleTimerNotification(
                "Remaining time: 00:${getRemainingTime(requireActivity())}",
                "Drink 250ml within 30 mins", true, "Drinking Complete"
            )
        }
        progressBar.removeCallbacks(progressRunnable)
    }

    override fun onPause() {
        Log.d("DEBUG", "Pause call")
        super.onPause()
        val onboardingManager = OnboardingStateManager(requireActivity())
        val isDrinkingWater = onboardingManager.drinkingWater
        val hasDrunkWater = onboardingManager.hasDrunkWater
        if (isDrinkingWater and !hasDrunkWater) {
            scheduleTimerNotification(
                "Remaining time: 00:${getRemainingTime(requireActivity())}",
                "Drink 250ml within 30 mins", true, "Drinking Complete"
            )
        }
        // Stops the tick while the fragment is not in the foreground, and onResume posts it again.
        progressBar.removeCallbacks(progressRunnable)
    }

}

/*
 * Hosts the first onboarding day. It shows a connect action or a begin action depending on whether
 * the BLE device is connected and set up, and it opens the recording, drinking or post-drink step
 * into the main container. On create it routes a notification intent, then reads saved onboarding
 * progress to resume a step or move on to MainActivity. The BLE service is bound in onResume and
 * unbound in onPause. State arrives through the observer callback and is rendered on the UI
 * thread.
 */
package com.h2o.activities

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.button.MaterialButton
import com.h2o.MainActivity
import com.h2o.R
import com.h2o.fragments.DrinkingFragment
import com.h2o.fragments.RecordingDataFragment
import com.h2o.fragments.RecordingFragment
import com.h2o.services.ble.BleServiceBindingController
import com.h2o.services.ble.BleServiceState
import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.services.ble.BleStateObserver
import com.h2o.utils.AlarmScheduler
import com.h2o.utils.DateTimeUtils
import com.h2o.utils.OnboardingStateManager
import com.h2o.view.CustomBottomSheetDialog

class DaysOnboardingActivity : AppCompatActivity(), BleStateObserver {
    /**
     * Holds the last state pushed by the service; it is cleared when the service disconnects.
     */
    private var latestBleState: BleServiceState? = null

    /**
     * Being lazy, the controller is built at the first bind, once the activity exists; this
     * activity is both its owner and its observer.
     */
    private val bleServiceBindingController: BleServiceBindingController by lazy {
        BleServiceBindingController(
            activity = this,
            stateObserver = this,
            onServiceDisconnected = {
                latestBleState = null
                renderBleState(null)
            }
        )
    }

    /**
     * runOnUiThread runs the view update at once when already on the main thread and queues it
     * otherwise.
     */
    override fun onBleStateChanged(state: BleServiceState) {
        latestBleState = state
        runOnUiThread {
            renderBleState(state)
        }
    }

    private fun renderBleState(state: BleServiceState?) {
        // The device counts as ready only when it is connected and setup has reached READY. A null
        // state, as after a disconnect or before the first update, shows the connect button and
        // hides the label and the begin button.
        val ready = state?.connected == true &&
            state.setupState == BleSetupCoordinator.State.READY
        findViewById<TextView>(R.id.tv_device_connected).visibility =
            if (ready) View.VISIBLE else View.GONE
        findViewById<MaterialButton>(R.id.btn_bigin_onboarding).visibility =
            if (ready) View.VISIBLE else View.GONE
        findViewById<MaterialButton>(R.id.btn_connect_device).visibility =
            if (ready) View.GONE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_days_onboarding)
        // Pads the root by the system bar insets so content stays clear of the bars once
        // edge-to-edge is on.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Runs before the resume checks below, whose transactions commit later and so replace any
        // fragment opened here. A recreated screen (rotated, say) gets its fragments and back stack
        // back from the saved state, so neither opens a step again then.
        if (savedInstanceState == null) handleIntent(intent)

        val context: Context = this

        val onboardingStateManager = OnboardingStateManager(context)
        // finish only schedules destruction, so the rest of onCreate still runs on this pass.
        if(onboardingStateManager.onboardingFinished) {
            val intent = Intent(context, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
        // All three checks can pass. Each commits a replace onto the back stack, so the last
        // matching step is shown and Back returns through the earlier ones.
        if(savedInstanceState == null && onboardingStateManager.isRecording && !onboardingStateManager.isRecorded) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main, RecordingFragment.newInstance(), "H2O RecordingFragment")
                .addToBackStack(null)
                .commit()
        }
        if(savedInstanceState == null && onboardingStateManager.drinkingWater && !onboardingStateManager.hasDrunkWater) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main, DrinkingFragment.newInstance(), "H2O DrinkingFragment")
                .addToBackStack(null)
                .commit()
        }
        if(savedInstanceState == null && onboardingStateManager.postWaterRecording && !onboardingStateManager.postWaterRecorded) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main, RecordingDataFragment.newInstance(), "H2O RecordingDataFragment")
                .addToBackStack(null)
                .commit()
        }

        // The flag is OR'd in so the paint flags already set are kept.
        findViewById<TextView>(R.id.tv_reschedule).paintFlags = findViewById<TextView>(R.id.tv_reschedule).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<MaterialButton>(R.id.btn_connect_device).setOnClickListener {
            val intent = Intent(this, DeviceScanActivity::class.java)
            intent.putExtra("from", "onboarding")
            startActivity(intent)
        }
        // The screen starts in the not-ready layout until the bound service reports a state.
        renderBleState(null)

        findViewById<TextView>(R.id.tv_reschedule).setOnClickListener{
            CustomBottomSheetDialog(this, R.layout.bottom_sheet_schedule).showSchedule(title = "Reschedule Onboarding",
                description = "You can complete the onboarding on the next available day",
                buttonText = "Reschedule Day 1",
                fragmentManager = supportFragmentManager
            ) { _, date, time ->
                val time = date + " " + time
                // The date and time strings from the sheet are joined with one space before
                // conversion to milliseconds for the alarm.
                val scheduledTimeMs = DateTimeUtils.getMsFromDate(time)
                AlarmScheduler.scheduleNotification(this, scheduledTimeMs, "Onboarding Notification", "Day 1 Onboarding")
            }
        }
        findViewById<MaterialButton>(R.id.btn_bigin_onboarding).setOnClickListener{
            // Added to the back stack, so Back returns to this screen.
            supportFragmentManager.beginTransaction()
                .replace(R.id.main, RecordingFragment.newInstance(), "H2O RecordingFragment")
                .addToBackStack(null)
                .commit()
        }

    }

    override fun onResume() {
        super.onResume()
        // Clears notification id 3 whenever the screen comes to the front: after onStart, where a
        // drinking step replaced by an opened reminder posts it again on its way out.
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(3)
        // Binding at each resume, paired with unbinding at pause, means state updates arrive only
        // while the screen is in front.
        bleServiceBindingController.bind()
    }

    override fun onPause() {
        super.onPause()
        bleServiceBindingController.unbind()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Runs the same routing for an intent delivered to this existing instance.
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?){
        val fragmentToOpen = intent?.getStringExtra("FragmentToOpen")
        // Only this value is routed; any other value or a missing extra leaves the container
        // unchanged. This replace has no tag and is not added to the back stack.
        if (fragmentToOpen == "DrinkingFragment") {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main, DrinkingFragment())
                .commit()
        }
    }
}

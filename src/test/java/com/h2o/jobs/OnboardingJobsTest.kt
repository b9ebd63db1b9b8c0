/*
 * Walks the days onboarding, the pro onboarding, reminder scheduling and the session logs through
 * real activities under Robolectric, checking the alarms and notifications they leave in the
 * shadow managers. Taps are followed by draining the main looper, and longer waits advance its
 * clock, which drives the fragments' countdowns. pickTomorrowAndNow and picker open the Material
 * date and time pickers from a screen or from a dialog sheet. reminder and reminderDay find an
 * alarm by its Description extra and read its local day.
 */
package com.h2o.jobs

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.os.Looper
import android.text.Spanned
import android.text.style.BulletSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.android.material.R as MaterialR
import com.google.android.material.textfield.TextInputLayout
import com.h2o.MainActivity
import com.h2o.R
import com.h2o.activities.DaysOnboardingActivity
import com.h2o.activities.ProOnboardingActivity
import com.h2o.fragments.SessionLogsFragment
import com.h2o.receivers.ScheduledAlarmReceiver
import com.h2o.services.ble.BleServiceState
import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.services.ppg.PpgRecoveryCoordinator
import com.h2o.stubs.server.LocalBackend
import com.h2o.utils.OnboardingStateManager
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog

/**
 * The onboarding days, the reminders, the pro onboarding and the session logs through their
 * screens. The fragments' package is instrumented so that their timers read the main looper's
 * clock. The zone lies west of UTC, where a picked day must stay the day picked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.h2o.fragments"])
class OnboardingJobsTest {
    /**
     * The shadows wrap the application's own managers, so they see what every screen in the test
     * posts or schedules.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    /**
     * Captured when the test instance is built, before westOfUtc changes it, so restoreZone can
     * put it back for later test classes.
     */
    private val zone = TimeZone.getDefault()

    /**
     * Material's date picker reports a day as its UTC midnight; read as local time here, that
     * instant is the evening before, so a slip of one day would show in reminderDay.
     */
    @Before
    fun westOfUtc() = TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun dayOneRunsFromTheBaselineToTheDashboardAndResumesItsStep() {
        var days = Robolectric.buildActivity(DaysOnboardingActivity::class.java).setup()
        // Feeding a connected, READY state is what makes the begin button visible.
        days.get().onBleStateChanged(readyState)
        idle()
        assertEquals(View.VISIBLE, days.get().findViewById<View>(R.id.btn_bigin_onboarding).visibility)
        tap(days.get(), R.id.btn_bigin_onboarding)
        tap(days.get(), R.id.btn_start_recording)
        // Paused and resumed while a recording counts down, the countdown goes on.
        days.pause().resume()
        // Eleven seconds of looper time lets the recording countdown finish, after which the
        // drinking button can be tapped.
        idle(Duration.ofSeconds(11))
        tap(days.get(), R.id.btn_drinking)

        // Paused while the drinking timer runs: the reminder names its step and opening it clears it.
        days.pause().stop()
        // Stopping the screen posts the reminder under id 3, and its content intent carries the
        // step to open.
        val reminder = notifications.getNotification(3)
        val open = shadowOf(reminder.contentIntent).savedIntent
        assertEquals("DrinkingFragment", open.getStringExtra("FragmentToOpen"))
        // The reminder's intent is delivered to the same activity as a new intent before it comes
        // back to the foreground.
        days.newIntent(open).restart().resume()
        idle()
        assertNull(notifications.getNotification(3))

        // Left and opened again, the screen resumes the unfinished drinking step, reminder cleared.
        days.pause().stop().destroy()
        // A new controller builds a fresh activity, so the drinking step shown here comes from
        // state kept outside the old one.
        days = Robolectric.buildActivity(DaysOnboardingActivity::class.java).setup()
        idle()
        assertNull(notifications.getNotification(3))
        assertEquals("Complete Drinking", days.get().findViewById<TextView>(R.id.btn_drinking).text.toString())
        // Recreated (rotated), it shows the same one step.
        days.recreate()
        idle()
        // One back stack entry shows the step was not added a second time on restore.
        assertEquals(1, days.get().supportFragmentManager.backStackEntryCount)
        tap(days.get(), R.id.btn_drinking)
        days.pause().resume()
        idle(Duration.ofSeconds(11))
        tap(days.get(), R.id.btn_retry_uploading)

        val tomorrow = pickTomorrowAndNow(days.get())
        tap(days.get(), R.id.btn_schedule)
        // The schedule button opens a plain Dialog, found through ShadowDialog, whose confirm
        // button sets the alarm.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        idle()
        assertEquals(tomorrow, reminderDay(reminder("Day 2 Started")))
        tap(days.get(), R.id.btn_dashboard)
        // The next activity is only recorded, not launched.
        assertEquals(MainActivity::class.java.name, shadowOf(days.get()).nextStartedActivity.component?.className)
        // A fresh OnboardingStateManager is read, so the flag must have been stored, not just held
        // by the activity.
        assertTrue(OnboardingStateManager(context).onboardingFinished)
    }

    @Test
    fun aRescheduledReminderFallsDueAndOpensTheDaysOnboarding() {
        val days = Robolectric.buildActivity(DaysOnboardingActivity::class.java).setup().get()
        tap(days, R.id.tv_reschedule)
        val sheet = ShadowDialog.getLatestDialog()
        // The reschedule sheet is a dialog, so the pickers' fields are looked up inside it.
        val tomorrow = pickTomorrowAndNow(days, sheet)
        sheet.findViewById<View>(R.id.btn_schedule).performClick()

        val alarm = reminder("Day 1 Onboarding")
        assertEquals(tomorrow, reminderDay(alarm))
        // The shadow only records alarms, so the alarm's saved intent is handed to the receiver by
        // hand.
        ScheduledAlarmReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)
        val reminder = notifications.getNotification(3)
        // android.text is the notification's main text extra.
        assertEquals("Day 1 Onboarding", reminder.extras.getString("android.text"))
        reminder.contentIntent.send()
        // A PendingIntent sent from the notification starts its activity from the application, so
        // the application's shadow records it.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(DaysOnboardingActivity::class.java.name, opened.component?.className)
    }

    @Test
    fun proOnboardingShowsItsRulesSchedulesDoItLaterAndBeginsSetup() {
        val pro = Robolectric.buildActivity(ProOnboardingActivity::class.java).setup().get()
        val rules = pro.findViewById<TextView>(R.id.tv_rules).text as Spanned
        // The rules text carries four bullets as BulletSpans.
        assertEquals(4, rules.getSpans(0, rules.length, BulletSpan::class.java).size)

        tap(pro, R.id.tv_do_it_later)
        val date = LocalDate.now().plusDays(2)
        pro.findViewById<TextInputLayout>(R.id.date_layout).editText!!.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months count from zero, so the month is passed one lower.
            updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
            getButton(Dialog.BUTTON_POSITIVE).performClick()
        }
        pro.findViewById<TextInputLayout>(R.id.time_layout).editText!!.performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(7, 30)
            getButton(Dialog.BUTTON_POSITIVE).performClick()
        }
        idle()
        tap(pro, R.id.btnSchedule)
        idle()
        (pro.supportFragmentManager.findFragmentByTag("MessageBottomSheet") as DialogFragment)
            .requireDialog().findViewById<View>(R.id.button_continue).performClick()
        // The trigger is 07:30 on that date in the New York zone, as epoch millis.
        assertEquals(
            date.atTime(7, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
            reminder("Day 1 Onboarding").triggerAtMs
        )

        // Back leaves the do-it-later form so the begin setup button can be tapped.
        pro.onBackPressedDispatcher.onBackPressed()
        idle()
        tap(pro, R.id.btnBeginSetup)
        assertTrue(OnboardingStateManager(context).isInitialized)
        assertEquals(DaysOnboardingActivity::class.java.name, shadowOf(pro).nextStartedActivity.component?.className)
        assertTrue(pro.isFinishing)
    }

    /** The Do it later confirmation, re-created after a rotation without its callback, closes. */
    @Test
    fun doItLaterConfirmationClosesWhenTheScreenIsRecreated() {
        val pro = Robolectric.buildActivity(ProOnboardingActivity::class.java).setup()
        tap(pro.get(), R.id.tv_do_it_later)
        // Schedule with no date or time picked still shows the MessageBottomSheet.
        tap(pro.get(), R.id.btnSchedule)
        assertNotNull(pro.get().supportFragmentManager.findFragmentByTag("MessageBottomSheet"))
        pro.recreate()
        idle()
        // The recreated sheet has dismissed itself, so no fragment with its tag remains.
        assertNull(pro.get().supportFragmentManager.findFragmentByTag("MessageBottomSheet"))
    }

    @Test
    fun sessionLogsRescheduleADayAndOpenDayFour() {
        // Home, the first tab, calls the backend; RetrofitClient keeps the first address it reads.
        LocalBackend.startForApp()
        val main = openSettings()
        tap(main, R.id.tv_session_log)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is SessionLogsFragment)
        // Opening a day's schedule form hides the bottom bar until the schedule is saved.
        tap(main, R.id.tv_action_day_2)
        assertEquals(View.GONE, main.findViewById<View>(R.id.bottomNavigationView).visibility)
        // Schedule before a date is picked schedules nothing.
        tap(main, R.id.btn_schedule)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        val tomorrow = pickTomorrowAndNow(main)
        tap(main, R.id.btn_schedule)
        assertEquals(tomorrow, reminderDay(reminder("Day 1 Onboarding")))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bottomNavigationView).visibility)

        // Day 4 is opened in DaysOnboardingActivity, which is recorded rather than launched.
        tap(main, R.id.layout_day_4)
        assertEquals(DaysOnboardingActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        // Schedule went back to the list it came from, so Back shows Settings alone.
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        assertNotNull(main.findViewById<View>(R.id.tv_logout))
        // tv_onboarding_day1 belongs to the session log list; its absence shows that Back skipped
        // past it.
        assertNull(main.findViewById<View>(R.id.tv_onboarding_day1))
    }

    /**
     * Types tomorrow into the date picker's text field and keeps the time picker's time; returns
     * the day. The pickers are not drawn: legacy graphics take a minute over the clock face.
     */
    private fun pickTomorrowAndNow(activity: AppCompatActivity, sheet: Dialog? = null): LocalDate {
        // Tomorrow is taken in the New York zone set by westOfUtc.
        val tomorrow = LocalDate.now().plusDays(1)
        val date = picker(activity, sheet, R.id.select_date, "DATE_PICKER")
        // The header toggle switches the picker to its text field, and executePendingTransactions
        // then builds that input view before it is looked up.
        date.findViewById<View>(MaterialR.id.mtrl_picker_header_toggle).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        date.findViewById<TextInputLayout>(MaterialR.id.mtrl_picker_text_input_date).editText!!
            .setText(tomorrow.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")))
        date.findViewById<View>(MaterialR.id.confirm_button).performClick()
        // Confirming the time picker unchanged keeps its starting time.
        picker(activity, sheet, R.id.select_time, "TIME_PICKER")
            .findViewById<View>(MaterialR.id.material_timepicker_ok_button).performClick()
        return tomorrow
    }

    private fun picker(activity: AppCompatActivity, sheet: Dialog?, field: Int, tag: String): Dialog {
        (sheet?.findViewById(field) ?: activity.findViewById<View>(field)).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        // requireDialog throws if the picker fragment was not shown, which fails the test at this
        // step.
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()
    }

    private fun reminder(description: String) =
        alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getStringExtra("Description") == description }

    private fun reminderDay(alarm: ShadowAlarmManager.ScheduledAlarm): LocalDate =
        Instant.ofEpochMilli(alarm.triggerAtMs).atZone(ZoneId.systemDefault()).toLocalDate()

    private fun tap(activity: AppCompatActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling after each click lets posted transactions and callbacks run before the next
        // check.
        idle()
    }

    private fun idle(time: Duration = Duration.ZERO) {
        // idleFor moves the paused clock forward by time, running tasks that fall due; idle then
        // runs whatever is due now, so with Duration.ZERO this only drains the queue.
        shadowOf(Looper.getMainLooper()).idleFor(time)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Connected and READY, with the other fields idle; recoveryState takes the enum's first value.
     */
    private val readyState = BleServiceState(
        adapterAvailable = true, connected = true, setupState = BleSetupCoordinator.State.READY,
        reconnecting = false, recording = false, recoveryState = PpgRecoveryCoordinator.State.values().first(),
        effectivePpgRate = 0.0, deviceMac = null, batteryLevel = null, lastError = null,
    )
}

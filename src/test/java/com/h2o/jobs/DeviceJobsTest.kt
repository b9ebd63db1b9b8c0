/*
 * Drives the paired wearable through the app's screens on the phone that DeviceJobsFixture
 * prepares. Mid-test, SimulatedWearable's flags refuseDescriptorWrite and inRange are switched to
 * cause a failed setup or a lost link, and the fixture's tearDown resets them. idle(ms) moves the
 * looper clock, so connects, reconnect attempts and timeouts run in simulated time. Each test
 * reads its result from views, Compose texts, toasts, notifications, scheduled alarms or the
 * services started and stopped.
 */
package com.h2o.jobs

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gzgamut.demo.SimulatedWearable
import com.h2o.MainActivity
import com.h2o.R
import com.h2o.Utils
import com.h2o.activities.DeviceScanActivity
import com.h2o.activities.LogsActivity
import com.h2o.data.DeviceScanData
import com.h2o.services.BackgroundBleService
import com.h2o.services.persistence.PersistenceRepositories
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The wearable's jobs from the screens: pairing, connecting, the link, battery, vitals, background. */
class DeviceJobsTest : DeviceJobsFixture() {

    @Test
    fun scanListsTheWearableAndPickingItSetsItUpSavesItAndReturnsOrSaysWhyItFailed() {
        // Descriptor writes are refused, so the first pick must fail.
        SimulatedWearable.refuseDescriptorWrite = true
        val scan = openScan("settings")
        val row = scan.get().findViewById<RecyclerView>(R.id.rvDeviceScan).getChildAt(0)
        assertEquals("W1", row.findViewById<TextView>(R.id.tvDeviceName).text)
        pick(scan)
        // A dialog stays up while the connection is being set up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        idle(2_000)
        assertEquals("BLE descriptor write failed", ShadowToast.getTextOfLatestToast())
        // On failure the scan screen stays open, so the user can pick again.
        assertFalse(scan.get().isFinishing)

        SimulatedWearable.refuseDescriptorWrite = false
        pick(scan)
        idle(2_000)
        // With writes allowed, the second pick on the same screen succeeds: the dialog is gone and
        // the screen finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(scan.get().isFinishing)
        // Opened from "settings", the screen only finishes and starts no activity, which returns
        // the user to Settings.
        assertNull("back to Settings", shadowOf(scan.get()).nextStartedActivity)
        // The picked device is saved under the simulated wearable's MAC.
        assertEquals(SimulatedWearable.MAC, Utils.getDeviceData(app)?.deviceMac)
    }

    @Test
    fun aScreenLeftBeforeTheServiceAnswersReleasesItsPendingBinding() {
        // Paused before the looper delivers the service's answer to the bind made on resume.
        Robolectric.buildActivity(DeviceScanActivity::class.java).create().start().resume().pause()
        // No connection is left bound, so pausing released the bind that resume had made.
        assertEquals(0, shadowOf(app).boundServiceConnections.size)
    }

    @Test
    fun logsButtonOpensTheScanOrConnectsTheSavedDeviceAndFollowsTheLink() {
        val logs = Robolectric.buildActivity(LogsActivity::class.java).setup()
        idle(100)
        tap("Connect Device")
        // With no saved device, Connect Device opens the scan screen and marks it as started from
        // "logs".
        assertEquals("logs", shadowOf(logs.get()).nextStartedActivity.getStringExtra("from"))

        Utils.setDeviceObject(app, DeviceScanData("W1", SimulatedWearable.MAC, -60, false))
        // Pausing and resuming makes the screen read the newly saved device.
        logs.pause().resume()
        idle(100)
        tap("Connect Device")
        idle(1_500)
        // Now the same button connects to the saved device directly, and the screen shows Start
        // and the device name.
        assertTrue(screenTexts().containsAll(listOf("Start", "Device: W1")))
        SimulatedWearable.inRange = false
        idle(100)
        // Losing range on this direct connection shows "Connecting...".
        assertTrue("Connecting..." in screenTexts())
    }

    @Test
    fun settingsDisconnectDropsTheLinkForgetsTheDeviceAndStopsTheService() {
        pairWearable()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(500)
        // Tab 2 is Settings.
        IntakeJobs.tab(main.get(), 2)
        idle(500)
        val button = main.get().findViewById<TextView>(R.id.btnDeviceConnect)
        // A paired device turns the button into Disconnect Device.
        assertEquals("Disconnect Device", button.text)
        button.performClick()
        idle(500)
        // After the tap the service is neither connected nor trying to reconnect.
        assertFalse(client.getBleServiceState().connected || client.getBleServiceState().reconnecting)
        // The saved device is removed from the device repository.
        assertNull(PersistenceRepositories.device(app).getSavedDevice())
        // The tap also stops BackgroundBleService.
        assertEquals(BackgroundBleService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun aDroppedLinkIsWonBackOnItsOwnAndWhenItGivesUpTheLogsScreenEndsTheRecording() {
        pairWearable()
        Robolectric.buildActivity(LogsActivity::class.java).setup()
        idle(100)
        startRecording()
        idle(1_000)
        SimulatedWearable.inRange = false
        idle(100)
        // A link lost during a recording shows "Reconnecting..." and not "Connecting...".
        assertTrue("Reconnecting..." in screenTexts())
        SimulatedWearable.inRange = true
        idle(12_000)
        // Back in range within 12 s, the link is restored and the recording still offers Stop.
        assertTrue("Stop" in screenTexts())

        SimulatedWearable.inRange = false
        // Out of range for 65 s, the link gives up, and the screen goes back to Connect Device.
        idle(65_000)
        assertTrue("Connect Device" in screenTexts())
        // Having heard the timeout, the screen takes the recording as ended: its file may go up.
        tap("Upload Data")
        assertEquals("PPG file is being uploaded automatically", ShadowToast.getTextOfLatestToast())
        // The foreground notification stays, and a Device Disconnected notification is added.
        assertEquals(listOf("H2O is Running", "Device Disconnected"), notificationTitles())
    }

    @Test
    fun theLogsScreenShowsTheBatteryAfterConnecting() {
        pairWearable()
        Robolectric.buildActivity(LogsActivity::class.java).setup()
        idle(100)
        // The battery shows "--" until the wearable reports a level.
        assertTrue("--" in screenTexts())
        idle(1_000)
        // About a second after connecting, the level shows as a whole percentage.
        assertTrue(screenTexts().any { Regex("\\d+%").matches(it) })
    }

    @Test
    fun theHomeTabShowsHeartRateAndBodyTemperatureFromTheWearable() {
        pairWearable()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(1_500)
        // Heart rate shows as whole beats per minute, and temperature shows one decimal in the
        // thirties of degrees Celsius.
        assertTrue(Regex("\\d+ BPM").matches(main.get().findViewById<TextView>(R.id.tvHeartRateHome).text))
        assertTrue(Regex("3\\d\\.\\d ℃").matches(main.get().findViewById<TextView>(R.id.tvCoreTempHome).text))

        // Settings and back: the new Home card shows the link as the service reports it now.
        for (tab in listOf(2, 0)) {
            IntakeJobs.tab(main.get(), tab)
            idle(100)
        }
        val status = main.get().findViewById<TextView>(R.id.tv_device_status).text.toString()
        // After Settings and back, the status is the signal text for the saved device's rssi.
        assertEquals(Utils.getDeviceSignalText(Utils.getDeviceData(app)?.rssi), status)
        assertTrue(status != "Not Connected")
    }

    @Test
    fun mainActivityArmsTheAlarmThatNudgesTheRunningServiceOrStartsItAndReArms() {
        // Exact alarms not allowed, as on Android 14 by default: where an exact one would throw,
        // both the first alarm and the re-armed ones are inexact.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        pairWearable()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(500)
        // Once MainActivity is set up, the only notification is the running service's.
        assertEquals(listOf("H2O is Running"), notificationTitles())
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val armed = alarms.scheduledAlarms.single()
        // The heuristic window marks an inexact alarm, which is what set() schedules.
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, armed.windowLengthMs)
        alarms.fireAlarm(armed)
        idle(100)
        // Firing the alarm while the service runs broadcasts ACTION_UPLOAD to it.
        assertEquals("ACTION_UPLOAD", shadowOf(app).broadcastIntents.last().action)
        // The alarm is re-armed for a later time and stays the only scheduled alarm.
        assertTrue("re-armed", alarms.scheduledAlarms.single().triggerAtMs > armed.triggerAtMs)
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarms.scheduledAlarms.single().windowLengthMs)

        service.destroy()
        // Clearing the started services ensures the service found below was started by this alarm.
        shadowOf(app).clearStartedServices()
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        idle(100)
        // With the service destroyed, the alarm starts BackgroundBleService again.
        assertEquals(BackgroundBleService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    /**
     * Lists the title of each active notification; a missing title reads as "null".
     */
    private fun notificationTitles() = app.getSystemService(NotificationManager::class.java).activeNotifications
        .map { it.notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }
}

/*
 * Runs a repeating alarm chain that fires every three minutes. On each alarm it either sends an
 * ACTION_UPLOAD broadcast, when Utils reports the BLE foreground service as running, or starts
 * BackgroundBleService, and then schedules the next alarm back to this receiver. The chain stops
 * when no device MAC is stored or monitoring is off. On Android 12 and later, a missing
 * BLUETOOTH_CONNECT grant skips the service work but still reschedules.
 */
package com.h2o.receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.h2o.Utils
import com.h2o.services.BackgroundBleService
import com.h2o.services.notification.BleNotificationManager
import java.util.concurrent.TimeUnit

class AlarmReceiver: BroadcastReceiver() {
    private val TAG = "H2O AlarmReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        // Returning here skips setAlarm, so the chain does not continue from this alarm.
        if (context == null) return
        Log.i(TAG, "Alarm received: mac=${Utils.getDeviceData(context)?.deviceMac}")

        //background service doesn't launch if there is no device
        if (Utils.getDeviceData(context)?.deviceMac.isNullOrBlank() || !Utils.isMonitoringEnabled(context)) {
            // This path also returns before setAlarm, which ends the chain until an alarm is
            // scheduled again.
            Log.e(TAG, "Monitoring disabled or no device — skipping alarm")
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT)
            != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(TAG, "BLE service start skipped: BLUETOOTH_CONNECT permission missing")
            // Rescheduling keeps the chain alive so a later alarm retries once the permission is
            // granted.
            setAlarm(context)
            return
        }

        if (Utils.isForegroundServiceRunning(context, BleNotificationManager.CHANNEL_ID)) {
            // The service counts as already running, so it is only signalled and not started a
            // second time.
            context.sendBroadcast(Intent("ACTION_UPLOAD"))
        } else {
            val serviceIntent = Intent(context, BackgroundBleService::class.java)

            // Android requires a service started this way to call startForeground soon after it
            // starts.
            context.startForegroundService(serviceIntent)
        }

        // Every path that reaches this line arms the next alarm, so each alarm leads to one more.
        setAlarm(context)
    }

    private fun setAlarm(context: Context) {
        // The delay is wall-clock time: an alarm that fires at T ms schedules the next one for T +
        // 180000 ms.
        val triggerMillis = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(3)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = Intent(context, AlarmReceiver::class.java)

        // The intent, request code 0 and FLAG_UPDATE_CURRENT never change, so the same
        // PendingIntent comes back each time and a new alarm replaces any pending one instead of
        // adding a second.
        val alarmPendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        when {
            // Exact alarms on Android 12 and later need the user's exact-alarm grant, which
            // canScheduleExactAlarms reports.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager.canScheduleExactAlarms() -> {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerMillis,
                    alarmPendingIntent
                )
            }

            // Without that permission an exact alarm throws SecurityException, so the chain goes on
            // with an inexact one.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, alarmPendingIntent)
            }

            else -> {
                // Before Android 12, exact alarms need no special grant.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerMillis, alarmPendingIntent)
            }
        }
    }
}

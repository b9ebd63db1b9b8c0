package com.h2o.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.h2o.receivers.ScheduledAlarmReceiver

/**
 * Posts an onboarding reminder at a wall-clock time through ScheduledAlarmReceiver, the same way
 * RecordingFragment schedules its timer notification.
 */
object AlarmScheduler {
    private const val TAG = "H2O AlarmScheduler"

    /**
     * One request code for every reminder scheduled here, so a new day or time replaces the one
     * set before. It differs from RecordingFragment's code 4, which keeps its timer alarm.
     */
    private const val REQUEST_CODE = 5

    fun scheduleNotification(context: Context, triggerAtMillis: Long, title: String, description: String) {
        val intent = Intent(context, ScheduledAlarmReceiver::class.java).apply {
            putExtra("Title", title)
            putExtra("Description", description)
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        Log.d(TAG, "Reminder \"$title\" scheduled for $triggerAtMillis")

        // From Android 12, exact alarms depend on permission. Without it, set() schedules an
        // inexact alarm that the system may deliver late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            }
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
        }
    }
}

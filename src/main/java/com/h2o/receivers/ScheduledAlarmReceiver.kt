/*
 * Turns an alarm broadcast's extras into a high-priority notification on "hydrate_channel".
 * Tapping it, or its optional action button, opens DaysOnboardingActivity with the requested
 * FragmentToOpen in a new or cleared task.
 */
package com.h2o.receivers

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.h2o.R
import com.h2o.activities.DaysOnboardingActivity

class ScheduledAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("AlarmDebug", "ScheduledAlarmReceiver triggered")


        // Any of these string extras may be null, and ShowAction counts as false when it is
        // absent.
        val title = intent.getStringExtra("Title")
        val description = intent.getStringExtra("Description")
        val showAction = intent.getBooleanExtra("ShowAction", false)
        val actionLabel = intent.getStringExtra("ShowActionString")
        val fragmentToOpen = intent.getStringExtra("FragmentToOpen")

        val openIntent = Intent(context, DaysOnboardingActivity::class.java).apply {
            putExtra("FragmentToOpen", fragmentToOpen)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        // Extras do not affect PendingIntent matching, so with request code 0 and
        // FLAG_UPDATE_CURRENT a later alarm reuses this PendingIntent and replaces its
        // FragmentToOpen value.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context,"hydrate_channel")
            .setSmallIcon(R.drawable.ic_app_notification)
            .setContentTitle(title)
            .setContentText(description)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setShowWhen(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        if (showAction) {
            // The button shares the tap PendingIntent, so it opens the same screen. Icon 0 means
            // no icon.
            builder.addAction(0, actionLabel, pendingIntent)
        }

        val notification = builder.build()

        // The fixed ID 3 makes each new reminder replace the previous one rather than stack.
        NotificationManagerCompat.from(context).notify(3, notification)
    }
}

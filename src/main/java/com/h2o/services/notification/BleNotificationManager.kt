/*
 * Builds and posts the app's notifications: an ongoing, silent foreground-service notification
 * showing the last sync time, and a one-off disconnect alert. Both use one high-importance channel
 * that the constructor creates, so the channel exists before anything is posted.
 * refreshForegroundNotification rebuilds the foreground notification with the current time and
 * posts it under the same ID, which replaces the one already shown rather than adding another.
 */
package com.h2o.services.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.h2o.R
import com.h2o.activities.LogsActivity
import com.h2o.activities.SplashActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BleNotificationManager(
    private val context: Context
) {
    companion object {
        /**
         * The two IDs must differ: posting under an ID that is already shown replaces that
         * notification, so a shared ID would let the disconnect alert overwrite the foreground
         * one.
         */
        const val FOREGROUND_NOTIFICATION_ID = 1
        const val DISCONNECT_NOTIFICATION_ID = 2
        const val CHANNEL_ID = "h20_data_sync_service_channel"
        private const val CHANNEL_NAME = "H2O Foreground Service"
    }

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        createChannel()
    }

    fun createForegroundNotification(): Notification {
        val openAppIntent = Intent(context, LogsActivity::class.java)
        // Request code 1 differs from the 0 used by the disconnect intent. FLAG_IMMUTABLE is
        // required for PendingIntents on Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            context,
            1,
            openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // This is a 12-hour clock with an AM/PM marker in the device locale, so 14:05:09 shows as
        // "02:05:09 PM".
        val formatter = SimpleDateFormat("hh:mm:ss a", Locale.getDefault())
        val currentTime = formatter.format(Date())

        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle("H2O is Running")
            .setContentText("Last sync at $currentTime")
            .setSmallIcon(R.drawable.ic_app_notification)
            .setSilent(true)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .build()
    }

    fun refreshForegroundNotification() {
        notificationManager.notify(FOREGROUND_NOTIFICATION_ID, createForegroundNotification())
    }

    fun showDisconnectedNotification() {
        val openAppIntent = Intent(context, SplashActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK drops the app's existing task, so tapping starts fresh at
            // the splash screen instead of returning to an old screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle("Device Disconnected")
            .setContentText("Connection lost. Reconnect the device and restart the session.")
            .setSmallIcon(R.drawable.ic_app_notification)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        notificationManager.notify(DISCONNECT_NOTIFICATION_ID, notification)
    }

    /**
     * NotificationChannel needs API 26 or later. Creating a channel whose ID already exists does
     * not add a second channel, so calling this on every construction is harmless.
     */
    private fun createChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(channel)
    }
}

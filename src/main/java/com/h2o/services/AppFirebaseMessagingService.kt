/*
 * Handles Firebase Cloud Messaging callbacks. Every received message, whatever its content, shows
 * the same fixed onboarding notification with two "Reschedule" and "Start" action buttons, whose
 * labels are tinted with a color resource. The notification is posted only when POST_NOTIFICATIONS
 * is granted. A token refresh is only logged.
 */
package com.h2o.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.h2o.R

class AppFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "H2O AppFirebaseMessagingService"

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.e(TAG, "onMessageReceived FROM: " + message.from)
        Log.e(TAG, "onMessageReceived TITLE: " + message.notification?.title)
        // The message's sender and title are only logged; the notification shows fixed text
        // instead.
        showOnboardingNotification(this)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token itself is neither logged nor stored by this class.
        Log.i(TAG, "FCM registration token refreshed")
    }

    fun showOnboardingNotification(context: Context) {

        // Both actions carry a null PendingIntent and the builder sets no content intent, so this
        // notification opens nothing by itself.
        val builder = NotificationCompat.Builder(context, "hydrate_channel")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Hi Jordan!")
            .setContentText("Day 1 Onboarding is ready")
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText("Day 1 Onboarding is ready")
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setColorized(true)
            .addAction(
                NotificationCompat.Action(
                    0,
                    getColoredActionText(
                        "Reschedule",
                        R.color.notification_action
                    ),
                    null
                )
            )
            .addAction(
                NotificationCompat.Action(
                    0,
                    getColoredActionText(
                        "Start",
                        R.color.notification_action
                    ),
                    null
                )
            )
        val notificationManager = NotificationManagerCompat.from(context)
        // The permission is checked against this service, not the passed context. Without the
        // grant the built notification is discarded.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // The fixed ID 1001 makes a repeated message replace the earlier notification.
        notificationManager.notify(1001, builder.build())
    }
    /**
     * Colors the whole label with the resource resolved through this service. For example, "Start"
     * gets one span covering characters 0 to 5.
     */
    private fun getColoredActionText(text: String, colorRes: Int): CharSequence {
        val spannable = SpannableString(text)
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, colorRes)),
            0,
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }
}

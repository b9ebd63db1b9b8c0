/*
 * Keeps a comma-separated list of notification IDs in the "MyPrefs" preferences and removes an ID
 * from it when a dismissal broadcast carries that ID in the "notificationId" extra.
 */
package com.h2o.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log

class NotificationDismissedReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val sharedPreferences = context?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // A null intent or a missing extra gives -1, and then the stored list is left unchanged.
        val notificationId = intent?.getIntExtra("notificationId", -1) ?: -1
        if (notificationId != -1) {
            val storedIds = getIntListFromString(sharedPreferences).toMutableList()
            // This removes only the first matching entry, so any duplicate of the ID stays in the
            // list.
            storedIds.remove(notificationId)
            Log.e("TAG", "onReceive NOTIFICATION DISMISS: "+notificationId, )

            storeNotificationId(sharedPreferences, storedIds)
        }
    }

    fun getIntListFromString(sharedPref: SharedPreferences?): List<Int> {
        val storedString = sharedPref?.getString("notificationIds", "") ?: ""
        // For example, "1,5,9" becomes [1, 5, 9] and an empty string becomes an empty list. Any
        // part that is not an integer makes toInt throw a NumberFormatException.
        return if (storedString.isEmpty()) emptyList() else storedString.split(",").map { it.toInt() }
    }

    fun storeNotificationId(sharedPref: SharedPreferences?, ids: List<Int>) {
        val editor = sharedPref?.edit()
        val idsString = ids.joinToString(",")
        editor?.putString("notificationIds", idsString)
        // apply writes in the background. With a null context the preferences are null and nothing
        // is written.
        editor?.apply()
    }
}

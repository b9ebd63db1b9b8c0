/*
 * Exercises the subscription plans, the notification settings reached from Settings, and the
 * messaging service's push handling. Each test builds its screen or service directly and reads the
 * outcome from views, the fragment manager, the notification shadow or the log.
 */
package com.h2o.jobs

import android.Manifest
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.google.firebase.messaging.RemoteMessage
import com.h2o.R
import com.h2o.activities.SubscriptionActivity
import com.h2o.fragments.NotificationSettingsFragment
import com.h2o.fragments.SettingsFragment
import com.h2o.services.AppFirebaseMessagingService
import com.h2o.stubs.server.LocalBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The subscription screen, the notification settings and a push message. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensJobsTest {

    @Test
    fun subscriptionChipsChangeThePriceAndTheCardsSelect() {
        val screen = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        val price = screen.findViewById<TextView>(R.id.tv_subscription_price)
        val basic = screen.findViewById<RadioButton>(R.id.radio_subscription_basic)
        val pro = screen.findViewById<RadioButton>(R.id.radio_subscription_pro)
        assertTrue(pro.isChecked)

        screen.findViewById<Chip>(R.id.btn_yearly).performClick()
        // The chips only change the price text: yearly shows $1299/year, and monthly returns it to
        // $12/month.
        assertEquals("$1299/year", price.text.toString())
        screen.findViewById<Chip>(R.id.btn_monthly).performClick()
        assertEquals("$12/month", price.text.toString())

        // Tapping the basic card row checks its radio, and tapping the pro radio then undoes it,
        // so the two radios exclude each other with either kind of tap.
        screen.findViewById<View>(R.id.ll_subscription_basic).performClick()
        assertTrue(basic.isChecked)
        assertFalse(pro.isChecked)
        pro.performClick()
        assertTrue(pro.isChecked)
        assertFalse(basic.isChecked)
    }

    @Test
    fun settingsNotificationSwitchAndTheNotificationSettingsScreen() {
        // Home, the first tab, calls the backend; RetrofitClient keeps the first address it reads.
        LocalBackend.startForApp()
        val main = openSettings()
        val settings = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as SettingsFragment
        val reminders = settings.requireView().findViewById<View>(R.id.ll_notification)
        // The reminder settings row stays hidden until the switch is turned on.
        assertEquals(View.GONE, reminders.visibility)
        settings.switchNotification.performClick()
        assertEquals(View.VISIBLE, reminders.visibility)

        // Opening it swaps the container to NotificationSettingsFragment and hides the bottom bar;
        // Cancel reverses both.
        reminders.performClick()
        idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is NotificationSettingsFragment)
        val bottomBar = main.findViewById<View>(R.id.bottomNavigationView)
        assertEquals(View.GONE, bottomBar.visibility)
        main.findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        assertEquals(View.VISIBLE, bottomBar.visibility)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is SettingsFragment)
    }

    @Test
    fun aPushMessageShowsTheOnboardingNotificationAndANewTokenIsLogged() {
        // Posting notifications needs POST_NOTIFICATIONS from API 33 on, so it is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get()
        // A message whose from field is onboarding yields notification 1001 with a Reschedule
        // action and a Start action.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("from", "onboarding") }))
        val posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
            .getNotification(1001)
        assertEquals("Day 1 Onboarding is ready", posted.extras.getString("android.text"))
        assertEquals(listOf("Reschedule", "Start"), posted.actions.map { it.title.toString() })

        service.onNewToken("token-1")
        // onNewToken is checked only through its log line under the service's tag.
        assertTrue(ShadowLog.getLogsForTag("H2O AppFirebaseMessagingService").any { "token" in it.msg })
    }

    /**
     * Runs only what is already due; the looper clock is not advanced.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

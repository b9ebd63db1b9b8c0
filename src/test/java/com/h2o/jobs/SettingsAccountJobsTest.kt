/*
 * Drives the account part of MainActivity's Settings tab end to end under Robolectric. Before each
 * test, signedIn registers an account under this instance's email and signs in, and must land on
 * LogsActivity. Profile editing is checked by reading the prefilled fields, changing the weight
 * and reading App.context.userDetails once the screen finishes. Password change and logout first
 * open a dialog fragment, which the private confirm extension taps through. Both then end at
 * LoginActivity with the stored credentials and token cleared. The last test recreates the
 * activity with a sheet open and expects no dialog fragment to remain.
 */
package com.h2o.jobs

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.h2o.App
import com.h2o.MainActivity
import com.h2o.R
import com.h2o.SharedPrefsManager
import com.h2o.activities.LoginActivity
import com.h2o.activities.LogsActivity
import com.h2o.activities.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Account jobs 6-8 (issue 7): the profile, password and logout parts of the Settings tab. */
@RunWith(RobolectricTestRunner::class)
class SettingsAccountJobsTest {
    /**
     * JUnit builds one instance per test method, so each test gets its own value here and register
     * runs once for it.
     */
    private val email = newEmail()

    @Before
    fun signedIn() {
        register(email, "secret123")
        // If sign-in does not reach LogsActivity, every test fails here in setup rather than at
        // its own assertions.
        assertEquals(LogsActivity::class.java.name, signIn(email, "secret123").component?.className)
    }

    /** Taps [buttonId] on the confirmation sheet Settings opened. */
    private fun MainActivity.confirm(buttonId: Int) {
        // Runs pending main-looper work, such as a committed fragment transaction, first;
        // otherwise the sheet may not be attached yet and single() below throws.
        shadowOf(Looper.getMainLooper()).idle()
        // single() throws on zero or several dialog fragments, so this also checks that exactly
        // one sheet is open.
        val sheet = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        sheet.requireView().findViewById<TextView>(buttonId).performClick()
        // The second idle lets whatever the button posts run before the caller makes its
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun editProfileComesFilledFromTheUserAndTheChangeReachesTheServer() {
        openSettings().tap(R.id.tv_edit_profile)
        val profile = follow<ProfileActivity>(awaitStarted())
        // The `!!` fails the test if the layout has no edit text.
        fun field(id: Int) = profile.findViewById<TextInputLayout>(id).editText!!.text.toString()
        assertEquals(listOf(170.0, 65.0), listOf(field(R.id.height_layout).toDouble(), field(R.id.weight_layout).toDouble()))
        // The month is expected unpadded as "5".
        assertEquals(listOf("Female", "5", "1990"), listOf(R.id.gender_auto_text_view, R.id.birth_month_auto_text_view, R.id.birth_year_auto_text_view)
            .map { profile.findViewById<TextView>(it).text.toString() })

        profile.type(R.id.weight_layout, "70")
        profile.tap(R.id.btnContinurProfile)
        // The assertions below run only once the profile screen has started finishing itself.
        idleUntil("the profile saved") { profile.isFinishing }
        // The user is read back from the server's settings after the update.
        assertEquals(70.0, App.context.userDetails?.weight_kg)
        // The test never sets an activity level, so this checks that a field the edit left alone
        // keeps the value the server already held.
        assertEquals("moderate", App.context.userDetails?.activity_level)
    }

    @Test
    fun changePasswordLogsOutAndTheNewPasswordSignsIn() {
        val main = openSettings()
        main.tap(R.id.tv_change_password)
        main.confirm(R.id.button_continue)
        // The password form is whatever fragment sits in fragment_container after Continue; the
        // `!!` fails if there is none.
        val form = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        // The form shows the signed-in user's email without the test typing it.
        assertEquals(email, form.findViewById<TextView>(R.id.tvEmail).text.toString())
        form.type(R.id.new_password_layout, "newpass123")
        form.type(R.id.confirm_password_layout, "newpass123")
        form.findViewById<TextView>(R.id.btnContinue).performClick()

        assertEquals(LoginActivity::class.java.name, awaitStarted().component?.className)
        // The default is also "", so this passes whether the key was removed or set to empty.
        assertEquals("", SharedPrefsManager.get(app, "password", ""))
        assertNull(App.context.token)
        // Signing in with the new password shows that the change reached the server, not just the
        // local state.
        assertEquals(LogsActivity::class.java.name, signIn(email, "newpass123").component?.className)
    }

    @Test
    fun logoutClearsTheCredentialsAndTheUserAndOpensLogin() {
        val main = openSettings()
        main.tap(R.id.tv_logout)
        main.confirm(R.id.button_logout)

        assertEquals(LoginActivity::class.java.name, awaitStarted().component?.className)
        // As with the password above, a removed key and an emptied one both pass.
        assertEquals("", SharedPrefsManager.get(app, "email", ""))
        assertNull(App.context.userDetails)
        assertNull(App.context.token)
    }

    /** A sheet re-created after a rotation has lost its callback, so it closes. */
    @Test
    fun passwordAndLogoutSheetsCloseWhenSettingsIsRecreated() {
        // The controller is kept rather than only the activity, because recreate is called on the
        // controller.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Index 2 is the Settings tab, as TabsJobsTest also checks.
        IntakeJobs.tab(main.get(), 2)
        for (id in listOf(R.id.tv_change_password, R.id.tv_logout)) {
            // After the first pass main.get() returns the recreated activity, so the logout tap
            // runs on the new instance.
            main.get().tap(id)
            main.recreate()
            shadowOf(Looper.getMainLooper()).idle()
            // An empty list means the restored sheet dismissed itself during recreation.
            assertEquals(emptyList<Any>(), main.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>())
        }
    }
}

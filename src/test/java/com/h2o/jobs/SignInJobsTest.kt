/*
 * Runs the sign-in flows through the app's real screens under Robolectric, advancing the main
 * looper by hand. The flows are first-launch navigation from splash through intro and onboarding,
 * the login form's errors and success, splash sign-in with saved credentials, the forgot-password
 * mail with its resend countdown, and sign-up through the profile screen and back to login.
 * Navigation is read from the shadow application's next started intent, which is then passed to
 * follow. The last test calls FormValidator and Utils.calculateBMI directly.
 */
package com.h2o.jobs

import android.os.Looper
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.textfield.TextInputLayout
import com.h2o.App
import com.h2o.FormValidator
import com.h2o.R
import com.h2o.SharedPrefsManager
import com.h2o.Utils
import com.h2o.activities.DeviceScanActivity
import com.h2o.activities.IntroActivity
import com.h2o.activities.LoginActivity
import com.h2o.activities.LogsActivity
import com.h2o.activities.OnboardingActivity
import com.h2o.activities.ProfileActivity
import com.h2o.activities.SplashActivity
import com.h2o.adapters.SportsAdapter
import com.h2o.api_services.ApiResult
import com.h2o.api_services.RetrofitClient
import com.h2o.fragments.ForgotPasswordFragment
import com.h2o.models.responses.LoginResponse
import com.h2o.stubs.server.LocalBackend
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Account jobs 1-5 (issue 7) through the app's screens, and the form rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    /**
     * One value per test instance; each test that needs an account registers it itself.
     */
    private val email = newEmail()

    @Test
    fun firstStartGoesFromSplashThroughIntroAndOnboardingToLogin() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // At 1900 ms nothing has started, but after another 100 ms something has, so the splash
        // delay falls in (1900, 2000] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // nextStartedActivity removes the intent it returns, so each later read sees only
        // activities started after it.
        follow<IntroActivity>(shadowOf(app).nextStartedActivity).tap(R.id.btnGetStarted)
        // Kept so two more onboarding instances can be built from the same intent below.
        val onboardingIntent = shadowOf(app).nextStartedActivity

        val onboarding = follow<OnboardingActivity>(onboardingIntent)
        // Three indicator dots, one per onboarding page.
        assertEquals(3, onboarding.findViewById<ViewGroup>(R.id.indicator).childCount)
        onboarding.tap(R.id.btnNext)
        onboarding.tap(R.id.btnNext)
        // Two Next taps move from page 0 to page 2, the last one, and start no activity.
        assertEquals(2, onboarding.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertNull(shadowOf(app).nextStartedActivity)
        // Next on the last page is what opens login.
        onboarding.tap(R.id.btnNext)
        follow<LoginActivity>(shadowOf(app).nextStartedActivity)

        // Skip on a fresh onboarding opens login from the first page.
        Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get().tap(R.id.btnSkip)
        follow<LoginActivity>(shadowOf(app).nextStartedActivity)
        val leaving = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
        leaving.tap(R.id.btnBack)
        // Back finishes onboarding instead of starting another screen.
        assertTrue(leaving.isFinishing)
    }

    @Test
    fun loginShowsEachErrorThenOpensLogs() {
        register(email, "secret123")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Errors are read in the order email, then password.
        fun errors() = listOf(R.id.email_layout, R.id.password_layout).map { login.findViewById<TextInputLayout>(it).error }
        login.tap(R.id.btnLogin)
        assertEquals(listOf("Email required", "Password required"), errors())
        login.type(R.id.email_layout, "ada@")
        login.type(R.id.password_layout, "short")
        login.tap(R.id.btnLogin)
        // "ada@" has no domain and "short" has 5 characters, under the minimum of 8.
        assertEquals(listOf("Invalid email", "Min length 8"), errors())

        login.type(R.id.email_layout, email)
        login.type(R.id.password_layout, "wrongpass1")
        login.tap(R.id.btnLogin)
        // "wrongpass1" meets the form rules, so the refusal comes from the server: a snackbar is
        // shown and no activity is started.
        idleUntil("the refusal") { login.snackbar() == "Invalid email or password" }
        assertNull(shadowOf(app).nextStartedActivity)

        login.type(R.id.password_layout, "secret123")
        login.tap(R.id.btnLogin)
        assertEquals(LogsActivity::class.java.name, awaitStarted().component?.className)
        assertEquals(email, SharedPrefsManager.get(app, "email", ""))
        // A successful sign-in saves the email and sets a token.
        assertNotNull(App.context.token)
    }

    @Test
    fun splashSignsInWithTheSavedCredentialsOrShowsTheRefusalAndOpensTheIntro() {
        register(email, "secret123")
        SharedPrefsManager.set(app, "email", email)
        // The saved credentials make the splash attempt sign-in on its own.
        SharedPrefsManager.set(app, "password", "wrongpass1")
        val refused = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil("the refusal") { refused.snackbar() == "Invalid email or password" }
        assertNull(shadowOf(app).nextStartedActivity)
        // After the refusal, the splash still opens the intro once its 2 s have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(IntroActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)

        SharedPrefsManager.set(app, "password", "secret123")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // No device is saved yet, so the scan opens.
        assertEquals(DeviceScanActivity::class.java.name, awaitStarted().component?.className)
        // The user read at sign-in is stored in App.context.
        assertEquals(email, App.context.userDetails?.email)
    }

    @Test
    fun forgotPasswordSendsTheRequestCountsDownAndResends() {
        register(email, "secret123")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.email_layout, email)
        // The server stand-in prints the reset mail it would send.
        val printed = ByteArrayOutputStream()
        val out = System.out
        // Autoflush makes each printed line reach the buffer before mails() reads it.
        System.setOut(PrintStream(printed, true))
        try {
            // Splitting on the phrase gives one more part than it has occurrences; for example "a
            // X b X c" splits into 3 parts, which counts 2 mails.
            fun mails() = printed.toString().split("reset token for $email").size - 1
            login.tap(R.id.tvForgotPassword)
            idleUntil("the check-your-email screen") { login.supportFragmentManager.findFragmentById(R.id.main) is ForgotPasswordFragment }
            val screen = login.supportFragmentManager.findFragmentById(R.id.main)!!.requireView()
            // The first tap sends exactly one mail.
            assertEquals(1, mails())
            assertTrue(screen.findViewById<TextView>(R.id.tvForgotPasswordMessage).text.contains(email))
            val timer = screen.findViewById<TextView>(R.id.tv_resend_email_timer)
            assertTrue(timer.text.startsWith("Resend in "))

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
            // After 30 s of looper time the countdown is over, so it lasts at most 30 s.
            assertEquals("Resend Link", timer.text.toString())
            timer.performClick()
            idleUntil("the second mail") { mails() == 2 }
            // A resend restarts the countdown.
            assertTrue(timer.text.startsWith("Resend in "))
        } finally {
            // Restores System.out even when an assertion throws, so later tests print normally.
            System.setOut(out)
        }
        login.supportFragmentManager.findFragmentById(R.id.main)!!.requireView().findViewById<TextView>(R.id.btnBackLogin).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Back to login removes the fragment from R.id.main.
        assertNull(login.supportFragmentManager.findFragmentById(R.id.main))
    }

    @Test
    fun signUpCompletesTheProfileRegistersAndReturnsToLogin() {
        // This test registers no account first, so it starts the local backend itself.
        LocalBackend.startForApp()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.tv_sign_up)
        shadowOf(Looper.getMainLooper()).idle()
        val form = login.supportFragmentManager.findFragmentById(R.id.main)!!.requireView()
        form.type(R.id.first_name_layout, "Ada")
        form.type(R.id.last_name_layout, "Lovelace")
        form.type(R.id.email_layout, email)
        form.type(R.id.password_layout, "secret123")
        form.type(R.id.confirm_password_layout, "secret123")
        form.findViewById<TextView>(R.id.btnSignUp).performClick()

        val profile = follow<ProfileActivity>(awaitStarted())
        val sports = profile.findViewById<MultiAutoCompleteTextView>(R.id.select_sport_auto_text_view)
        // The sports adapter is set later, so the test waits for it before picking a sport.
        idleUntil("the sports list") { sports.adapter is SportsAdapter }
        profile.findViewById<TextView>(R.id.gender_auto_text_view).text = "Female"
        profile.findViewById<TextView>(R.id.birth_month_auto_text_view).text = "05"
        // The text is set directly instead of being chosen from the drop-downs.
        profile.findViewById<TextView>(R.id.birth_year_auto_text_view).text = "1990"
        profile.tap(R.id.radioImperial)
        profile.type(R.id.height_layout, "5.5")
        profile.type(R.id.weight_layout, "150")
        // The BMI shown is computed from the imperial entries; the server later receives the
        // metric values.
        assertEquals("24.09", profile.findViewById<TextView>(R.id.tv_bmi_value).text.toString())
        profile.tap(R.id.radio_high_activity)
        (sports.adapter as SportsAdapter).getDropDownView(0, null, FrameLayout(profile)).findViewById<CheckBox>(R.id.checkBox).performClick()
        assertEquals("Running", sports.text.toString())
        profile.tap(R.id.btnContinurProfile)

        val back = follow<LoginActivity>(awaitStarted())
        assertEquals(email, back.findViewById<TextInputLayout>(R.id.email_layout).editText!!.text.toString())
        // Registration returns to login with the email filled in but does not sign in, so there is
        // no token.
        assertNull(App.context.token)
        // The cast to Success throws if the call failed, which fails the test.
        val user = runBlocking { RetrofitClient.call({ App.context.api.loginResponse(email, "secret123") }, LoginResponse::class.java) }
            .let { (it as ApiResult.Success).data.user }
        // Kilograms and centimetres reach the server, whatever the units shown.
        assertEquals(listOf(68.0, 167.64, 1.0), listOf(user.weight_kg, user.height_cm, user.sport_ids.single().toDouble()))
        assertEquals(listOf("imperial", "high", "female", "Ada Lovelace"), listOf(user.units, user.activity_level, user.gender, user.name))
    }

    @Test
    fun formRules() {
        // Blank counts as missing, and the padded valid address passes, so surrounding spaces are
        // not held against it.
        assertEquals(listOf("Email required", "Email required", "Invalid email", "Invalid email", null),
            listOf(null, " ", "ada@", "ada.example.com", " ada@example.com ").map(FormValidator::validateEmail))
        // 7 characters fail and 8 pass, so the minimum is inclusive.
        assertEquals(listOf("Password required", "Password required", "Min length 8", null),
            listOf(null, "   ", "1234567", "12345678").map(FormValidator::validatePassword))
        assertEquals("Passwords do not match", FormValidator.validateConfirmPassword("secret123", "secret124"))
        assertNull(FormValidator.validateConfirmPassword("secret123", "secret123"))
        assertEquals(listOf("First Name required", "Required", null),
            listOf("" to "First Name", " " to "", "Ada" to "First Name").map { FormValidator.validateRequired(it.first, it.second) })
        // Metric: 65 / 1.70² = 65 / 2.89 ≈ 22.49.
        assertEquals(22.49f, Utils.calculateBMI(170f, 65f, false), 0.01f)
        // A zero first argument yields 0 rather than an infinite quotient.
        assertEquals(0f, Utils.calculateBMI(0f, 65f, true))
    }
}

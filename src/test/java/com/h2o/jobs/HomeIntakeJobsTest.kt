/*
 * Tests the Home tab of MainActivity for a user that the IntakeJobs.SignedIn rule provides. Water
 * is logged through the quick-log list, the custom-entry bottom sheet, or directly with
 * IntakeJobs.log. The tests compare what the screen shows with the server's rows from rows().
 * Network results arrive asynchronously, so every check on the screen goes through waitUntil. The
 * dashboard test seeds its entries and a PPG window before the activity starts, so the first load
 * already holds them.
 */
package com.h2o.jobs

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.google.android.material.slider.Slider
import com.h2o.R
import com.h2o.fragments.HomeFragment
import com.h2o.jobs.IntakeJobs.api
import com.h2o.jobs.IntakeJobs.log
import com.h2o.jobs.IntakeJobs.rows
import com.h2o.jobs.IntakeJobs.texts
import com.h2o.jobs.IntakeJobs.waitUntil
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Home tab's jobs: quick-log, custom log and the dashboard of the fixed day 2025-08-15. */
@RunWith(RobolectricTestRunner::class)
class HomeIntakeJobsTest {

    @get:Rule
    val signedIn = IntakeJobs.SignedIn()

    @Test
    fun quickLogOptionsReachTheServerWithTheirSnackbar() {
        val activity = IntakeJobs.startMain()
        val options = activity.findViewById<RecyclerView>(R.id.intakeRecyclerView)
        for ((index, amount) in listOf(100, 250, 500, 750, 1000).withIndex()) {
            // Scrolling first makes sure the option's view holder exists before its button is
            // tapped.
            options.scrollToPosition(index)
            waitUntil { options.findViewHolderForAdapterPosition(index) != null }
            options.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<Button>(R.id.btnAddIntake).performClick()
            // Each tap is confirmed by its snackbar text, for example "250ml of water logged".
            waitUntil { "${amount}ml of water logged" in texts(activity.window.decorView, R.id.message) }
            // The snackbar runs its course before the next tap: the library's SnackbarManager holds
            // a snackbar queued behind another only weakly, and the JVM may collect it unshown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        }
        // The server holds one row per tap, with the amounts in the order they were tapped.
        assertEquals(listOf("100", "250", "500", "750", "1000"), rows().map { it.amountMl })
    }

    @Test
    fun customLogTakesTheSliderAndAnEarlierDateAndTime() {
        val activity = IntakeJobs.startMain()
        fun openSheet(): View {
            activity.findViewById<TextView>(R.id.tvAddCustomEntry).performClick()
            // The sheet is found by its tag, and the wait lasts until its view exists.
            waitUntil { activity.supportFragmentManager.findFragmentByTag("H2O LogIntakeBottomSheet")?.view != null }
            return (activity.supportFragmentManager.findFragmentByTag("H2O LogIntakeBottomSheet") as DialogFragment).requireView()
        }
        val sheet = openSheet()

        sheet.findViewById<Slider>(R.id.slider_intake).value = 300f
        // Moving the slider also writes its value into the amount field.
        assertEquals("300", sheet.findViewById<EditText>(R.id.tv_intake_amount).text.toString())
        sheet.findViewById<TextView>(R.id.date_auto_text_view).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2025, 7, 15) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        sheet.findViewById<TextView>(R.id.time_auto_text_view).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(7, 45) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The time field shows the picked time in 12-hour form.
        waitUntil { sheet.findViewById<TextView>(R.id.time_auto_text_view).text.toString() == "07:45 AM" }
        sheet.findViewById<Button>(R.id.button_add_intake).performClick()

        // The entry falls on the dashboard's day, so the total follows it.
        waitUntil { activity.findViewById<TextView>(R.id.tvTotalWaterIntake).text.toString() == "300ml" }
        // One row is stored: 300 ml at the picked date and time, with seconds set to zero.
        assertEquals(listOf("300" to "2025-08-15 07:45:00"), rows().map { it.amountMl to it.atTime })

        // Opened again, the sheet starts afresh, not from the last entry.
        val again = openSheet()
        // The new sheet starts from its defaults: 100 ml and a date other than the one picked
        // before.
        assertEquals("100", again.findViewById<EditText>(R.id.tv_intake_amount).text.toString())
        assertNotEquals("15 Aug 2025", again.findViewById<TextView>(R.id.date_auto_text_view).text.toString())
    }

    @Test
    fun dashboardShowsTheDaysChartGaugeTotalAndGreeting() {
        log(500, "2025-08-15 08:00:00")
        log(250, "2025-08-15 19:30:00")
        // Two entries fall on the dashboard's day, 500 + 250 = 750 ml. The third falls on the next
        // day and must not count.
        log(900, "2025-08-16 08:00:00")
        // The PPG window at 08:00 gives the marker a heart rate of 72.
        uploadWindow("2025-08-15 08:00:00", hrBpm = "72")

        val activity = IntakeJobs.startMain()
        waitUntil { activity.findViewById<TextView>(R.id.tvTotalWaterIntake).text.toString() == "750ml" }
        assertEquals("Hi Ada Lee 👋", activity.findViewById<TextView>(R.id.user_real_name).text.toString())
        val gauge = activity.findViewById<CombinedChart>(R.id.hydration_chart)
        // The gauge has a single limit line at 85.
        assertEquals(listOf(85f), gauge.axisLeft.limitLines.map { it.limit })
        assertEquals("Optimum Hydration", activity.findViewById<TextView>(R.id.tvPrimaryMessage).text.toString())

        // A quick-log reloads the day; the chart holds each point once, the gauge its line once.
        val home = activity.supportFragmentManager.findFragmentByTag(HomeFragment.TAG) as HomeFragment
        val chart = home.combinedChart
        // Keeping the first data object lets the identity check below notice a reload.
        val firstLoad = chart.data
        activity.findViewById<RecyclerView>(R.id.intakeRecyclerView).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<Button>(R.id.btnAddIntake).performClick()
        waitUntil { chart.data !== firstLoad }
        // Bars sit at the hour of day, with minutes as a fraction (19:30 gives 19.5), and at a
        // tenth of the amount (500 ml gives 50). The quick-logged entry adds no bar to this day.
        assertEquals(listOf(8f to 50f, 19.5f to 25f), chart.data!!.barData!!.dataSets.single().entries.map { it.x to it.y })
        // After the reload, the two line series hold 49 points and 1 point, so a reload replaces
        // the data and does not append to it.
        assertEquals(listOf(49, 1), chart.data!!.lineData!!.dataSets.map { it.entries.size })
        // The reload leaves a single limit line and does not add a second one.
        assertEquals(listOf(85f), gauge.axisLeft.limitLines.map { it.limit })

        // A tap on the 08:00 bar shows the three series at that time in the marker.
        val canvas = Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888))
        // The chart is drawn before the touch and again after it, so the marker for the touched
        // point is drawn and its fields are filled.
        chart.draw(canvas)
        // The left axis's transformer turns the bar's value coordinates (8, 50) into pixels in
        // place.
        val at = floatArrayOf(8f, 50f).also { chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(it) }
        // A down and an up at the same point make a tap on the 08:00 bar.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0], at[1], 0))
        }
        chart.draw(canvas)
        val marker = home.markerView!!
        // The marker shows hydration, that bar's water amount and the uploaded heart rate, each
        // with one decimal.
        assertEquals(listOf("80.0%", "500.0ml", "72.0 BPM"), listOf(R.id.valueHydration, R.id.valueWaterIntake, R.id.valueHeartRate)
            .map { marker.findViewById<TextView>(it).text.toString() })
    }

    /** A PPG window with a heart rate, as the wearable's upload stores one. */
    private fun uploadWindow(startTime: String, hrBpm: String) = runBlocking {
        val text = "text/plain".toMediaType()
        // The CSV's two rows give the upload a small valid PPG file.
        val csv = "timestamp,ppg1\n1755244800000,1\n1755244801000,2\n".toRequestBody("text/csv".toMediaType())
        // The window's start and end are both sent as startTime. The heart rate and body
        // temperature go as text parts, and only HTTP success is checked.
        val answer = api.uploadManualPpgData(
            MultipartBody.Part.createFormData("ppg_file", "w.csv", csv), startTime.toRequestBody(text), startTime.toRequestBody(text),
            heartRate = hrBpm.toRequestBody(text), bodyTemp = "36.6".toRequestBody(text)
        )
        assertTrue(answer.isSuccessful)
    }
}

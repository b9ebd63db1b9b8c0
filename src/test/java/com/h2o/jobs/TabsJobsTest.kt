/*
 * Checks MainActivity's bottom bar, which is a RecyclerView, and the Analytics tab's period chips,
 * with IntakeJobs.SignedIn applied to every test. A tab switch is judged by the fragment in
 * fragment_container and by which item label is visible. The chips are judged by the three heading
 * texts.
 */
package com.h2o.jobs

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.h2o.R
import com.h2o.fragments.AnalyticsFragment
import com.h2o.fragments.HomeFragment
import com.h2o.fragments.SettingsFragment
import com.h2o.jobs.IntakeJobs.tab
import com.h2o.jobs.IntakeJobs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivity's bottom bar and the Analytics tab's period chips. */
@RunWith(RobolectricTestRunner::class)
class TabsJobsTest {

    @get:Rule
    val signedIn = IntakeJobs.SignedIn()

    @Test
    fun bottomBarSwitchesBetweenHomeAnalyticsAndSettings() {
        val activity = IntakeJobs.startMain()
        val bar = activity.findViewById<RecyclerView>(R.id.bottomNavigationView)
        // The order 1, 2, 0 moves away from the previous tab at every step and ends back on Home.
        for ((index, label, fragment) in listOf(
            Triple(1, "Analytics", AnalyticsFragment::class.java),
            Triple(2, "Settings", SettingsFragment::class.java),
            Triple(0, "Home", HomeFragment::class.java)
        )) {
            tab(activity, index)
            assertTrue(fragment.isInstance(activity.supportFragmentManager.findFragmentById(R.id.fragment_container)))
            // Only the selected item shows its label.
            waitUntil { (0 until bar.childCount).map { bar.getChildAt(it).findViewById<TextView>(R.id.label) }
                .filter { it.isShown }.map { it.text.toString() } == listOf(label) }
        }
    }

    @Test
    fun analyticsChipsChangeTheHeadings() {
        val activity = IntakeJobs.startMain()
        tab(activity, 1)
        fun headings() = listOf(R.id.tv_avg_hydration, R.id.tv_water_intake, R.id.avg_heart_rate)
            .map { activity.findViewById<TextView>(it).text.toString() }
        // Hourly headings are the starting state; they are waited for because the tab fills them
        // in after it is shown.
        waitUntil { headings() == listOf("Hourly Avg Hydration", "Hourly Water Intake", "Hourly Avg Heart Rate") }
        activity.findViewById<Chip>(R.id.btn_daily).performClick()
        // Chip clicks update the headings at once, so no wait is needed here.
        assertEquals(listOf("Daily Avg Hydration", "Daily Water Intake", "Daily Avg Heart Rate"), headings())
        activity.findViewById<Chip>(R.id.btn_weekly).performClick()
        assertEquals(listOf("Weekly Avg Hydration", "Weekly Water Intake", "Weekly Avg Heart Rate"), headings())
    }
}

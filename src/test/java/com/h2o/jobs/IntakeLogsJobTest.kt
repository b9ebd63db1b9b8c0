package com.h2o.jobs

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.h2o.R
import com.h2o.activities.IntakeLogsActivity
import com.h2o.jobs.IntakeJobs.log
import com.h2o.jobs.IntakeJobs.rows
import com.h2o.jobs.IntakeJobs.texts
import com.h2o.jobs.IntakeJobs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings → Intake Logs: the list newest first, and an edit, a delete and a missed entry, each reloading it. */
@RunWith(RobolectricTestRunner::class)
class IntakeLogsJobTest {

    @get:Rule
    val signedIn = IntakeJobs.SignedIn()

    @Test
    fun intakeLogsListEditDeleteAndAddReloadTheList() {
        log(500, "2025-08-15 08:00:00")
        log(250, "2025-08-15 12:00:00")
        log(750, "2025-08-14 20:00:00")
        val main = IntakeJobs.startMain()
        IntakeJobs.tab(main, 2)
        main.findViewById<TextView>(R.id.tv_intake_log).performClick()
        // Robolectric records the intent instead of launching it, so the test starts the screen
        // itself through IntakeJobs.start, which also registers it to be closed after the test.
        val intent = shadowOf(main).nextStartedActivity
        val activity = IntakeJobs.start(IntakeLogsActivity::class.java, intent)
        val list = activity.findViewById<RecyclerView>(R.id.rv_intake_log)
        // Only rows laid out at the moment are read; with the seeds the expected newest-first
        // order is 250 (15th, 12:00), 500 (15th, 08:00), 750 (14th, 20:00).
        fun shown() = texts(list, R.id.label_water_intake)
        fun row(index: Int, button: Int) = list.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(button).performClick()
        fun sheet(tag: String): DialogFragment? = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
        waitUntil { shown() == listOf("250ml", "500ml", "750ml") }

        row(0, R.id.btn_edit)
        // The sheet is committed asynchronously, so its view is awaited before requireView is
        // called.
        waitUntil { sheet("H2O LogIntakeBottomSheet")?.view != null }
        sheet("H2O LogIntakeBottomSheet")!!.requireView().apply {
            assertEquals("250", findViewById<EditText>(R.id.tv_intake_amount).text.toString())
            findViewById<EditText>(R.id.tv_intake_amount).setText("650")
            findViewById<Button>(R.id.button_add_intake).performClick()
        }
        // The edited row keeps its time, so it stays first.
        waitUntil { shown() == listOf("650ml", "500ml", "750ml") }

        // Row 1 is now the 500 ml entry.
        row(1, R.id.btn_delete)
        waitUntil { sheet("H2O DeleteIntakeBottomSheet")?.view != null }
        sheet("H2O DeleteIntakeBottomSheet")!!.requireView().findViewById<Button>(R.id.button_delete).performClick()
        waitUntil { shown() == listOf("650ml", "750ml") }

        activity.findViewById<TextView>(R.id.tv_add_missed_entry).performClick()
        waitUntil { sheet("H2O LogIntakeBottomSheet")?.view != null }
        sheet("H2O LogIntakeBottomSheet")!!.requireView().findViewById<Button>(R.id.button_add_intake).performClick()
        // With no amount typed, the sheet adds a 100 ml entry, and it lands first as the newest.
        waitUntil { shown() == listOf("100ml", "650ml", "750ml") }
        // The server lists the rows oldest first, the reverse of the screen.
        assertEquals(listOf("750", "650", "100"), rows().map { it.amountMl })
    }

    /** A sheet re-created after a rotation has lost its row and its listener, so it closes. */
    @Test
    fun editAndDeleteSheetsCloseWhenTheScreenIsRecreated() {
        log(500, "2025-08-15 08:00:00")
        var activity = IntakeJobs.start(IntakeLogsActivity::class.java)
        // Each pass reads the list from the current activity, since recreate replaces it.
        for (button in listOf(R.id.btn_edit, R.id.btn_delete)) {
            val list = activity.findViewById<RecyclerView>(R.id.rv_intake_log)
            waitUntil { list.findViewHolderForAdapterPosition(0) != null }
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(button).performClick()
            waitUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
            activity = IntakeJobs.recreate(activity)
            // An empty fragment list means the restored sheet dismissed itself.
            assertEquals(emptyList<Any>(), activity.supportFragmentManager.fragments)
        }
    }
}

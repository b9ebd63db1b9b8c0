/*
 * Records the simulated wearable's PPG stream from LogsActivity, using the device fixture's
 * helpers to sign in, pair, tap by label, read the screen and advance time. The recording ends in
 * a CSV whose rows are compared with the samples shown live. A stop queues a WorkManager upload
 * that the test driver runs, and a stalled stream must not end the recording.
 */
package com.h2o.jobs

import android.net.Uri
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.gzgamut.demo.SimulatedWearable
import com.h2o.R
import com.h2o.activities.LogsActivity
import com.h2o.services.upload.PpgUploadScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Recording the wearable's PPG stream from the Logs screen, and its uploads. */
class PpgJobsTest : DeviceJobsFixture() {

    @Test
    fun startAsksTheWeightInTheUsersUnitsShowsTheLiveSamplesAndBackStopsIntoTheCsv() {
        signIn()
        pairWearable()
        val logs = Robolectric.buildActivity(LogsActivity::class.java).setup()
        idle(100)
        tap("Start")
        // The weight prompt is in pounds, with 154.3 prefilled.
        assertTrue(screenTexts().containsAll(listOf("Enter weight (lb)", "154.3")))
        tap("OK")
        idle(2_000)
        // Lines starting with [ are the live sample rows, kept to compare with the CSV.
        val shown = screenTexts().filter { it.startsWith("[") }
        assertTrue(screenTexts().any { Regex("[1-9]\\d* Hz").matches(it) })

        logs.get().onBackPressedDispatcher.onBackPressed()
        idle(50)
        tap("Yes")
        assertTrue(logs.get().isFinishing)
        // After the header, columns 1 to 10 of each row are rejoined in the screen's bracketed
        // form.
        val frames = csvRows(client.lastCompletedPpgUri!!).map { it.split(",").subList(1, 11).joinToString(", ", "[", "]") }
        // About 2 s at 10 frames a second gives 20 rows, with one either way allowed.
        assertTrue("frames=${frames.size}", frames.size in 19..21)
        assertTrue(shown.isNotEmpty() && frames.containsAll(shown))
    }

    @Test
    fun theCloudIconUploadsTheLastRecordingAndAStopQueuesTheAutomaticUpload() {
        signIn()
        pairWearable()
        Robolectric.buildActivity(LogsActivity::class.java).setup()
        idle(100)
        startRecording()
        idle(2_000)
        // Uploading while recording is refused with a toast.
        tap("Upload Data")
        assertEquals("Stop the PPG session before uploading", ShadowToast.getTextOfLatestToast())
        tap("Stop")

        val workManager = WorkManager.getInstance(app)
        val work = workManager.getWorkInfosByTag(PpgUploadScheduler.UPLOAD_TAG).get().single()
        // The queued work waits on its constraints; the test driver marks them met so it runs now.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        IntakeJobs.waitUntil { !client.isAutomaticPpgUploadInProgress }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(work.id).get()!!.state)
        tap("Upload Data")
        IntakeJobs.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMessage)?.text == "Uploaded Successfully" }
    }

    @Test
    fun aStalledStreamRestartsTheTransportAndTheRecordingGoesOn() {
        // No sign-in here: this test checks only the recording.
        pairWearable()
        Robolectric.buildActivity(LogsActivity::class.java).setup()
        idle(100)
        startRecording()
        idle(3_000)
        SimulatedWearable.ppgStalled = true
        // 25 s of looper time covers the stall and the transport restart.
        idle(25_000)
        assertTrue("Stop" in screenTexts() && screenTexts().any { Regex("[1-9]\\d* Hz").matches(it) })
        tap("Stop")
        // 3 s before the stall and a few after the restart, at 10 frames a second.
        assertTrue(csvRows(client.lastCompletedPpgUri!!).size > 50)
    }

    private fun csvRows(uri: Uri) = app.contentResolver.openInputStream(uri)!!.bufferedReader().readLines().drop(1)
}

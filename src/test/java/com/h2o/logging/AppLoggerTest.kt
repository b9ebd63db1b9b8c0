package com.h2o.logging

import android.app.Application
import android.provider.MediaStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLoggerTest {
    // A writer left by an earlier test's App.onCreate would otherwise answer for this one.
    @Before
    @After
    fun dropWriter() = AppLogger.finish()

    @Test
    fun logLinesLandInATextFileUnderDownloadH2OLogs() {
        val context = RuntimeEnvironment.getApplication()
        AppLogger.initialize(context)
        AppLogger.w("H2O Test", "link lost")
        AppLogger.flushBlocking()

        val uri = AppLogger.getCurrentLogUri()!!
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("Download/H2OLogs", it.getString(0))
            assertTrue(it.getString(1), it.getString(1).matches(Regex("app_log_\\d{8}_\\d{6}\\.txt")))
        }
        val lines = context.contentResolver.openInputStream(uri)!!.bufferedReader().readLines()
        assertTrue(lines[0], lines[0].endsWith("[INFO] [AppLogWriter] Application log started"))
        assertTrue(lines[1], lines[1].endsWith("[WARN] [H2O Test] link lost"))
    }
}

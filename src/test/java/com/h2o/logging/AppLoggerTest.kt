/*
 * Checks that AppLogger writes lines to a text file in the MediaStore Download/H2OLogs folder. It
 * also checks that App.onCreate starts the log and installs a crash handler, which logs the crash
 * before passing it to the handler installed earlier. dropWriter runs before and after every test,
 * so each test begins without a writer.
 */
package com.h2o.logging

import android.app.Application
import android.net.Uri
import android.provider.MediaStore
import com.h2o.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The plain Application class keeps App.onCreate from running except in the test that configures
 * App.
 */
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
        // Flushes before the file is read, so the warning is already written.
        AppLogger.flushBlocking()

        val uri = AppLogger.getCurrentLogUri()!!
        // use closes the cursor even when an assertion inside fails.
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("Download/H2OLogs", it.getString(0))
            // The name is app_log_, 8 digits, an underscore, 6 digits and .txt; the name is passed
            // as the failure message.
            assertTrue(it.getString(1), it.getString(1).matches(Regex("app_log_\\d{8}_\\d{6}\\.txt")))
        }
        val lines = lines(uri)
        // The writer's own start line comes first, so the warning is the second line.
        assertTrue(lines[0], lines[0].endsWith("[INFO] [AppLogWriter] Application log started"))
        assertTrue(lines[1], lines[1].endsWith("[WARN] [H2O Test] link lost"))
    }

    /**
     * App.onCreate starts the log and chains its crash handler before the one installed earlier,
     * which here records the log as it stands when the handler is handed the crash.
     */
    @Test
    @Config(application = App::class)
    fun appStartsTheLogAndACrashIsInItBeforeTheEarlierHandlerRuns() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        var atHandover: List<String>? = null
        // Installed before onCreate, so the handler App installs chains to this recorder, which
        // snapshots the log file when it is called.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> atHandover = lines(AppLogger.getCurrentLogUri()!!) }
        try {
            (RuntimeEnvironment.getApplication() as App).onCreate()
            // Invokes the installed handler directly instead of throwing, so the test thread
            // survives.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        } finally {
            // Restores the previous handler even if onCreate or the handler throws.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        assertTrue(atHandover!!.any { it.endsWith("[INFO] [H2O App] Application started") })
        val crash = "[ERROR] [H2O CRASH] Uncaught exception in thread ${Thread.currentThread().name}"
        // The crash line names the thread the exception was reported for.
        assertTrue(atHandover!!.any { it.endsWith(crash) })
    }

    /**
     * Reads the whole log file back through the content resolver.
     */
    private fun lines(uri: Uri) =
        RuntimeEnvironment.getApplication().contentResolver.openInputStream(uri)!!.bufferedReader().readLines()
}

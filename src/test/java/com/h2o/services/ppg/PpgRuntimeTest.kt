/*
 * Tests a PPG recording session end to end: one runtime from buildPpgRuntime starts a session,
 * takes raw frames, writes them as CSV rows and stops, with FakeBleGateway recording the BLE
 * commands. The session repository sits on a key-value store, so a second runtime built over the
 * same repository sees what the first one left. The tests check the CSV that comes back through
 * the content resolver, the BLE call list and the session record, including a session restored
 * after the runtime is rebuilt and the file-URI path used below Android 10.
 */
package com.h2o.services.ppg

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.h2o.services.FakeBleGateway
import com.h2o.services.persistence.AndroidKeyValueStore
import com.h2o.services.persistence.PpgSessionRepositoryImpl
import com.h2o.services.persistence.PpgSessionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PpgRuntimeTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val ble = FakeBleGateway()
    private val sessions = PpgSessionRepositoryImpl(AndroidKeyValueStore(context, "h2o_ppg_sessions"))

    @Before
    fun setUp() {
        // The runtime graph builds a PpgUploadScheduler from WorkManager.getInstance, so
        // WorkManager must be initialised before any runtime is built; the synchronous executor
        // runs work on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    @Test
    fun sessionWritesTwentyByteFramesAsRowsAndEndsCompleted() {
        val runtime = buildPpgRuntime(context, ble, sessions)
        // start returns a nullable URI for the new CSV. The expected BLE call below is
        // startPpg(100) for the 10 passed here.
        val uri = runtime.start("ppg_data_1", 10)!!
        // The even bytes are 0x01 and the odd bytes are 0xF4. The expected rows read each byte
        // pair as one unsigned big-endian value: 0x01,0xF4 gives 500, and the last pair 0xFF,0xFF
        // gives 65535.
        val frame = ByteArray(20) { if (it % 2 == 0) 0x01 else 0xF4.toByte() }.also {
            it[18] = 0xFF.toByte()
            it[19] = 0xFF.toByte()
        }
        assertTrue(runtime.processRecordedPpgPacket(frame, 1_000L))
        // Only 20-byte frames are accepted. A 19-byte frame and a 21-byte frame are both refused
        // and add no row.
        assertFalse(runtime.processRecordedPpgPacket(frame.copyOf(19), 1_010L))
        assertFalse(runtime.processRecordedPpgPacket(frame.copyOf(21), 1_020L))
        // An all-zero frame is still accepted and written, but its row has is_valid 0 and the
        // reason all_zero.
        assertTrue(runtime.processRecordedPpgPacket(ByteArray(20), 1_100L))

        // stop returns the same URI that start gave. With sendStopCommand true it also sends
        // stopPpg().
        assertEquals(uri, runtime.stop("manual_stop", sendStopCommand = true))
        assertEquals(listOf("startPpg(100)", "stopPpg()"), ble.calls)
        assertEquals(
            listOf(
                "timestamp,ppg1,ppg2,ppg3,ppg4,ppg5,ppg6,ppg7,ppg8,ppg9,ppg10,is_valid,segment_id,invalid_reason",
                "1000,500,500,500,500,500,500,500,500,500,65535,1,0,",
                "1100,0,0,0,0,0,0,0,0,0,0,0,0,all_zero"
            ),
            read(uri)
        )
        val record = sessions.getLastCompletedSession()!!
        assertEquals(PpgSessionStatus.COMPLETED, record.status)
        assertEquals(uri.toString(), record.csvUri)
        assertNull(sessions.getActiveSession())
    }

    @Test
    fun sessionLeftOpenIsRestoredAsInterrupted() {
        // The session is started and never stopped, so it stays active in the repository.
        val uri = buildPpgRuntime(context, ble, sessions).start("ppg_data_1", 10)!!

        // A new runtime is what the next process start builds.
        val restarted = buildPpgRuntime(context, ble, sessions)
        // Building the runtime alone is enough to move the open session into the last-completed
        // slot as INTERRUPTED and to clear the active session.
        assertEquals(PpgSessionStatus.INTERRUPTED, sessions.getLastCompletedSession()!!.status)
        assertNull(sessions.getActiveSession())
        assertEquals(uri, restarted.lastCompletedUri())
        // Only the header line was written before the restart.
        assertEquals(1, read(uri).size)
    }

    @Test
    fun belowAndroid10TheCsvIsAFileUriAndIsRestoredToo() {
        // SDK_INT is a static field, so it is set through reflection. Forcing it to P sends the
        // runtime down the pre-Android 10 storage path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            val uri = buildPpgRuntime(context, ble, sessions).start("ppg_data_1", 10)!!
            assertEquals("file", uri.scheme)
            assertEquals(uri, buildPpgRuntime(context, ble, sessions).lastCompletedUri())
        } finally {
            // The level is put back in finally, so later tests in the same sandbox see a newer API
            // level even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }

    private fun read(uri: Uri): List<String> =
        context.contentResolver.openInputStream(uri)!!.bufferedReader().readLines()
}

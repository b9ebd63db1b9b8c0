package com.h2o.services.ppg

import android.app.Application
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.h2o.services.CsvGenerator
import com.h2o.services.FakeBleGateway
import com.h2o.services.ble.BleCommandLogger
import com.h2o.services.persistence.AndroidKeyValueStore
import com.h2o.services.persistence.AndroidPpgCsvStorage
import com.h2o.services.persistence.PpgSessionRepositoryImpl
import com.h2o.services.persistence.PpgSessionStatus
import com.h2o.services.persistence.UploadStateRepositoryImpl
import com.h2o.services.upload.PpgUploadScheduler
import com.h2o.stubs.media.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PpgRuntimeTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val ble = FakeBleGateway()
    private val sessions = PpgSessionRepositoryImpl(AndroidKeyValueStore(context, "h2o_ppg_sessions"))

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    @Test
    fun sessionWritesTwentyByteFramesAsRowsAndEndsCompleted() {
        val runtime = buildRuntime()
        val uri = runtime.start("ppg_data_1", 10)!!
        val frame = ByteArray(20) { if (it % 2 == 0) 0x01 else 0xF4.toByte() }.also {
            it[18] = 0xFF.toByte()
            it[19] = 0xFF.toByte()
        }
        assertTrue(runtime.processRecordedPpgPacket(frame, 1_000L))
        assertFalse(runtime.processRecordedPpgPacket(frame.copyOf(19), 1_010L))
        assertFalse(runtime.processRecordedPpgPacket(frame.copyOf(21), 1_020L))
        assertTrue(runtime.processRecordedPpgPacket(ByteArray(20), 1_100L))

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
        val uri = buildRuntime().start("ppg_data_1", 10)!!

        // A new runtime is what the next process start builds.
        val restarted = buildRuntime()
        assertEquals(PpgSessionStatus.INTERRUPTED, sessions.getLastCompletedSession()!!.status)
        assertNull(sessions.getActiveSession())
        assertEquals(uri, restarted.lastCompletedUri())
        assertEquals(1, read(uri).size)
    }

    private fun read(uri: Uri): List<String> =
        context.contentResolver.openInputStream(uri)!!.bufferedReader().readLines()

    /** Wired as H2oCompositionRoot wires the packet, monitoring and PPG runtime graphs. */
    private fun buildRuntime(): PpgRuntime {
        lateinit var runtime: PpgRuntime
        val csvGenerator = CsvGenerator(context)
        val streamMonitor = PpgStreamMonitor()
        val sampleRateMonitor = PpgSampleRateMonitor()
        val uiRateMonitor = PpgSampleRateMonitor()
        val deliveryMonitor = PpgDeliveryMonitor()
        val packetRuntime = PpgPacketRuntimeFactory(
            processPacket = PpgPacketProcessor(csvGenerator)::process,
            isRecording = { runtime.isRecording() },
            streamMonitor = streamMonitor,
            deliveryMonitor = deliveryMonitor,
            sampleRateMonitor = sampleRateMonitor,
            uiRateMonitor = uiRateMonitor
        ).create()
        val transport = PpgTransportController(ble.gateway, object : PpgTransportController.Listener {
            override fun isDeviceConnected() = true
            override fun isDescriptorReady() = true
            override fun isReconnecting() = false
        }, BleCommandLogger())
        val monitoring = PpgMonitoringRuntimeFactory(
            transportController = transport,
            commandLogger = BleCommandLogger(),
            streamMonitor = streamMonitor,
            sampleRateMonitor = sampleRateMonitor,
            uiRateMonitor = uiRateMonitor,
            deliveryMonitor = deliveryMonitor,
            providers = PpgMonitoringRuntimeFactory.Providers(
                isRecording = { runtime.isRecording() },
                isConnected = { true },
                isDescriptorReady = { true },
                isBluetoothAvailable = { true },
                isReconnecting = { false },
                ingressSnapshot = { runtime.ingressSnapshot() },
                queueSize = { runtime.packetQueueSize() },
                droppedQueuePackets = { runtime.droppedPacketCount() }
            ),
            callbacks = PpgMonitoringRuntimeFactory.Callbacks({ runtime.resetAcceptedTiming() }, {}, {}, {}, {})
        ).create()
        val lifecycle = PpgRecordingLifecycleCoordinator(
            clearReconnectSuppression = {},
            startPacketAccepting = { runtime.startPacketAccepting() },
            resetPacketIngress = { runtime.resetPacketIngress() },
            resetStatistics = { runtime.resetPacketStatistics() },
            startRecordingMonitoring = monitoring::startRecordingMonitoring,
            notifyRecoveryRecordingStarted = monitoring::onRecordingStarted,
            applyConnectedBleOptimizations = {},
            startRecordingHealthChecks = monitoring::startRecordingHealthChecks,
            publishRecordingStarted = {},
            stopPacketAccepting = { runtime.stopPacketAccepting() },
            resetPublishedRate = {},
            stopRecordingMonitoring = monitoring::stopRecordingMonitoring,
            notifyRecoveryRecordingStopped = monitoring::onRecordingStopped,
            publishZeroRateToListener = {},
            publishRecordingStopped = {}
        )
        runtime = PpgRuntimeFactory(
            csvGenerator = csvGenerator,
            packetRuntime = packetRuntime,
            uploadScheduler = PpgUploadScheduler(
                context,
                UploadStateRepositoryImpl(WorkManager.getInstance(context), PpgUploadScheduler.UPLOAD_TAG)
            ),
            sessionRepository = sessions,
            csvStorage = AndroidPpgCsvStorage(context),
            streamMonitor = streamMonitor,
            sampleRateMonitor = sampleRateMonitor,
            transportController = transport,
            recordingListener = object : PpgRecordingManager.Listener {
                override fun isDeviceConnected() = true
                override fun isReconnecting() = false
                override fun requestRecordingStart() = monitoring.requestRecordingStart()
                override fun requestRecordingStop() = monitoring.requestRecordingStop()
                override fun onBeforeRecordingStart() {}
                override fun onRecordingStarted() = lifecycle.onRecordingStarted()
                override fun onRecordingStartFailed() = monitoring.onRecordingStartFailed()
                override fun onRecordingStopped() = lifecycle.onRecordingStopped()
            },
            stopCallbacks = PpgRuntimeFactory.StopCallbacks({}, PpgSessionDiagnosticsReporter()::report, {})
        ).create()
        return runtime
    }
}

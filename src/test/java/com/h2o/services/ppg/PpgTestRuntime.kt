/*
 * Builds a PpgRuntime for tests by wiring the packet runtime, the monitoring runtime, the
 * recording lifecycle and the runtime factory together, with FakeBleGateway in place of the BLE
 * layer. The stream, sample-rate, UI-rate and delivery monitors are single instances shared by the
 * packet and monitoring sides, and one transport controller is shared by monitoring and the
 * runtime. The earlier pieces call back into the runtime through lambdas over a lateinit variable,
 * which is assigned only when the factory returns. Every connection and Bluetooth check is fixed
 * to ready, and the lifecycle hooks that only publish state are left empty.
 */
package com.h2o.services.ppg

import android.content.Context
import androidx.work.WorkManager
import com.h2o.services.CsvGenerator
import com.h2o.services.FakeBleGateway
import com.h2o.services.ble.BleCommandLogger
import com.h2o.services.persistence.AndroidPpgCsvStorage
import com.h2o.services.persistence.PpgSessionRepository
import com.h2o.services.persistence.UploadStateRepositoryImpl
import com.h2o.services.upload.PpgUploadScheduler

/**
 * Builds a PpgRuntime wired as H2oCompositionRoot wires the packet, monitoring and PPG runtime
 * graphs, with the FakeBleGateway where the BLE layer would be.
 */
fun buildPpgRuntime(context: Context, ble: FakeBleGateway, sessions: PpgSessionRepository): PpgRuntime {
    // The lambdas below capture this variable before it is assigned. They must not run until
    // create() returns, or Kotlin throws UninitializedPropertyAccessException.
    lateinit var runtime: PpgRuntime
    val csvGenerator = CsvGenerator(context)
    // These four monitors are passed both to the packet runtime and to the monitoring runtime, so
    // both sides read the same counters.
    val streamMonitor = PpgStreamMonitor()
    val sampleRateMonitor = PpgSampleRateMonitor()
    // This is a separate instance from sampleRateMonitor, so the UI rate is tracked apart from the
    // recording rate.
    val uiRateMonitor = PpgSampleRateMonitor()
    val deliveryMonitor = PpgDeliveryMonitor()
    // Each packet goes through the processor into csvGenerator, the same generator the runtime
    // factory gets, only while the runtime reports that it is recording.
    val packetRuntime = PpgPacketRuntimeFactory(
        processPacket = PpgPacketProcessor(csvGenerator)::process,
        isRecording = { runtime.isRecording() },
        streamMonitor = streamMonitor,
        deliveryMonitor = deliveryMonitor,
        sampleRateMonitor = sampleRateMonitor,
        uiRateMonitor = uiRateMonitor
    ).create()
    val transport = buildPpgTransport(ble)
    // The providers fix connected, descriptor-ready and Bluetooth-available to true and
    // reconnecting to false. The queue and ingress figures are read live from the runtime.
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
    // These hooks run when recording starts or stops. They open or close packet acceptance on the
    // runtime and start or stop monitoring. The hooks that only clear suppression, apply BLE
    // settings or publish state are no-ops.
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
    // The CSV generator, packet runtime, monitors and transport are the instances built above, so
    // the runtime, the packet path and monitoring all share the same state.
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
            // Start and stop requests go through monitoring, which issues the commands over the
            // shared transport.
            override fun requestRecordingStart() = monitoring.requestRecordingStart()
            override fun requestRecordingStop() = monitoring.requestRecordingStop()
            override fun onBeforeRecordingStart() {}
            // Starting and stopping run the lifecycle coordinator, and a failed start is reported
            // to monitoring.
            override fun onRecordingStarted() = lifecycle.onRecordingStarted()
            override fun onRecordingStartFailed() = monitoring.onRecordingStartFailed()
            override fun onRecordingStopped() = lifecycle.onRecordingStopped()
        },
        stopCallbacks = PpgRuntimeFactory.StopCallbacks({}, PpgSessionDiagnosticsReporter()::report, {})
    ).create()
    return runtime
}

/** The transport controller over the FakeBleGateway; its link and descriptor follow [connected]. */
fun buildPpgTransport(ble: FakeBleGateway, connected: () -> Boolean = { true }) =
    PpgTransportController(ble.gateway, object : PpgTransportController.Listener {
        // The link and the descriptor both follow the one connected lambda, so a test can flip
        // both at once.
        override fun isDeviceConnected() = connected()
        override fun isDescriptorReady() = connected()
        override fun isReconnecting() = false
    }, BleCommandLogger())

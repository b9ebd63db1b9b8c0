/*
 * Builds a PpgRuntime by creating a session manager, then a recording manager that uses it, then a
 * stop coordinator that uses both. The steps run in that order because each object needs the one
 * before it. The packet runtime and upload scheduler are passed in and shared by every runtime
 * this factory creates. Each create call builds fresh session, recording and stop objects.
 */
package com.h2o.services.ppg

import com.h2o.services.CsvGenerator
import com.h2o.services.persistence.PpgCsvStorage
import com.h2o.services.persistence.PpgSessionRepository
import com.h2o.services.upload.PpgUploadScheduler

/** Assembles the PPG capture and packet-processing runtime from the owned storage, monitor, and upload collaborators. */
class PpgRuntimeFactory(
    private val csvGenerator: CsvGenerator,
    private val packetRuntime: PpgPacketRuntime,
    private val uploadScheduler: PpgUploadScheduler,
    private val sessionRepository: PpgSessionRepository,
    private val csvStorage: PpgCsvStorage,
    private val streamMonitor: PpgStreamMonitor,
    private val sampleRateMonitor: PpgSampleRateMonitor,
    private val transportController: PpgTransportController,
    private val recordingListener: PpgRecordingManager.Listener,
    private val stopCallbacks: StopCallbacks
) {

    /**
     * Caller-supplied actions that are handed unchanged to the stop coordinator.
     */
    data class StopCallbacks(
        val cancelBluetoothOffTimeout: () -> Unit,
        val reportDiagnostics: (PpgSessionDiagnosticsReporter.Snapshot) -> Unit,
        val restoreBleOptimizations: () -> Unit
    )

    fun create(): PpgRuntime {
        val sessionManager = PpgSessionManager(
            csvGenerator = csvGenerator,
            repository = sessionRepository,
            csvStorage = csvStorage
        )
        val recordingManager = PpgRecordingManager(
            sessionManager = sessionManager,
            streamMonitor = streamMonitor,
            sampleRateMonitor = sampleRateMonitor,
            transportController = transportController,
            listener = recordingListener
        )
        /**
         * Method references are bound to the shared packet runtime and to this call's recording
         * manager, so the coordinator stops this runtime's recording.
         */
        val stopCoordinator = PpgRecordingStopCoordinator(
            cancelBluetoothOffTimeout = stopCallbacks.cancelBluetoothOffTimeout,
            stopPacketAccepting = packetRuntime::stopAccepting,
            awaitPacketDrain = packetRuntime::awaitDrain,
            packetQueueSize = packetRuntime::queueSize,
            droppedPacketCount = packetRuntime::droppedCount,
            collectDiagnostics = packetRuntime::collectDiagnostics,
            reportDiagnostics = stopCallbacks.reportDiagnostics,
            stopRecording = recordingManager::stop,
            restoreBleOptimizations = stopCallbacks.restoreBleOptimizations
        )

        /**
         * The runtime gets the same session manager the recording manager writes through, so its
         * file and session queries read the same state.
         */
        return PpgRuntime(
            recordingManager = recordingManager,
            sessionManager = sessionManager,
            stopCoordinator = stopCoordinator,
            packetRuntime = packetRuntime,
            uploadScheduler = uploadScheduler
        )
    }
}

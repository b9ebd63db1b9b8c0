/*
 * Presents one entry point over PPG capture by forwarding each call to one of five collaborators:
 * recording start and the recording flags go to the recording manager, stop goes to the stop
 * coordinator, file and session state comes from the session manager, packet ingress, queue and
 * diagnostics go to the packet runtime, and uploads go to the upload scheduler. The class keeps no
 * state of its own. Only enqueueUpload combines collaborators, saving metadata on the session
 * before queuing the upload.
 */
package com.h2o.services.ppg

import android.net.Uri
import com.h2o.services.upload.PpgUploadScheduler

/** Owns the PPG capture lifecycle and packet-processing runtime surface. */
class PpgRuntime(
    private val recordingManager: PpgRecordingManager,
    private val sessionManager: PpgSessionManager,
    private val stopCoordinator: PpgRecordingStopCoordinator,
    private val packetRuntime: PpgPacketRuntime,
    private val uploadScheduler: PpgUploadScheduler
) {

    /**
     * Both values are passed unchanged to the session manager and to the upload scheduler.
     */
    data class UploadMetadata(
        val heartRate: String,
        val bodyTemperature: String
    )

    fun start(filePrefix: String, columnCount: Int): Uri? = recordingManager.start(filePrefix, columnCount)

    /**
     * Goes through the stop coordinator rather than the recording manager, so packet-runtime and
     * callback steps wired in by PpgRuntimeFactory run around the recording stop.
     */
    fun stop(reason: String, sendStopCommand: Boolean): Uri? = stopCoordinator.stop(reason, sendStopCommand)

    fun isRecording(): Boolean = recordingManager.isRecording

    /**
     * Asks the recording manager, whereas hasOpenSession asks the session manager, so the two
     * answers can come from different state.
     */
    fun hasActiveSession(): Boolean = recordingManager.hasActiveSession()

    fun hasOpenSession(): Boolean = sessionManager.hasActiveSession()

    fun forceFlush(): Boolean = sessionManager.forceFlush()

    fun currentUri(): Uri? = sessionManager.currentUri

    fun lastCompletedUri(): Uri? = sessionManager.getLastCompletedUri()

    fun lastCompletedFileName(): String? = sessionManager.getLastCompletedFileName()

    fun startedAt(): Long? = sessionManager.startedAt

    fun finishedAt(): Long? = sessionManager.finishedAt

    fun recordRawCallback(value: ByteArray, receivedAt: Long): Boolean =
        packetRuntime.recordRawCallback(value, receivedAt)

    fun processRecordedPpgPacket(value: ByteArray, receivedAt: Long): Boolean =
        packetRuntime.processRecordedPpgPacket(value, receivedAt)

    fun startPacketAccepting() = packetRuntime.startAccepting()

    fun stopPacketAccepting() = packetRuntime.stopAccepting()

    fun resetPacketIngress() = packetRuntime.resetIngress()

    fun resetAcceptedTiming() = packetRuntime.resetAcceptedTiming()

    fun resetPacketStatistics() = packetRuntime.resetStatistics()

    fun ingressSnapshot(): PpgPacketIngress.Snapshot = packetRuntime.ingressSnapshot()

    fun packetQueueSize(): Int = packetRuntime.queueSize()

    fun droppedPacketCount(): Long = packetRuntime.droppedCount()

    fun awaitPacketDrain(): Boolean = packetRuntime.awaitDrain()

    fun collectDiagnostics(): PpgSessionDiagnosticsReporter.Snapshot = packetRuntime.collectDiagnostics()

    fun shutdownPacketRuntime() = packetRuntime.shutdown()

    fun closeUploadStateObservation() {
        // Forwards only to the scheduler's close.
        uploadScheduler.close()
    }

    fun isUploadInProgress(): Boolean = uploadScheduler.isUploadInProgress()

    fun enqueueUpload(
        csvUri: Uri,
        csvFileName: String,
        metadata: UploadMetadata,
        fallbackTimestamp: Long
    ) {
        // Saves the metadata onto the session manager's last-completed record before the upload is
        // queued.
        sessionManager.updateLastCompletedMetadata(
            heartRate = metadata.heartRate,
            bodyTemperature = metadata.bodyTemperature
        )
        // Start and finish times fall back to fallbackTimestamp independently. For example, if
        // startedAt is 1000, finishedAt is null and the fallback is 5000, the upload gets 1000 and
        // 5000.
        uploadScheduler.enqueue(
            csvUri,
            csvFileName,
            startedAt() ?: fallbackTimestamp,
            finishedAt() ?: fallbackTimestamp,
            metadata.heartRate,
            metadata.bodyTemperature
        )
    }
}

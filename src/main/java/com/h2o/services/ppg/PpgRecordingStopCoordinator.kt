package com.h2o.services.ppg

import android.net.Uri
import com.h2o.logging.AppLogger

/**
 * Runs a stop in the order the data needs: intake is closed first, so the packets already queued
 * still reach the CSV before it is finished, and the session diagnostics are read while the
 * monitors still hold this session's counts. The BLE link is put back to its idle tuning last.
 */
class PpgRecordingStopCoordinator(
    private val cancelBluetoothOffTimeout: () -> Unit,
    private val stopPacketAccepting: () -> Unit,
    private val awaitPacketDrain: () -> Boolean,
    private val packetQueueSize: () -> Int,
    private val droppedPacketCount: () -> Long,
    private val collectDiagnostics: () -> PpgSessionDiagnosticsReporter.Snapshot,
    private val reportDiagnostics: (PpgSessionDiagnosticsReporter.Snapshot) -> Unit,
    private val stopRecording: (String, Boolean) -> Uri?,
    private val restoreBleOptimizations: () -> Unit
) {
    /**
     * Returns the finished CSV's URI, or whatever stopRecording answers when there was nothing to
     * stop (the last completed file, or null).
     */
    fun stop(reason: String, sendStopCommand: Boolean): Uri? {
        cancelBluetoothOffTimeout()
        stopPacketAccepting()
        // A drain that times out is only logged; the rows that made it are still finished.
        val drained = awaitPacketDrain()
        AppLogger.i(
            TAG,
            "PPG packet queue drained before stop: drained=$drained, " +
                "queueSize=${packetQueueSize()}, dropped=${droppedPacketCount()}"
        )
        reportDiagnostics(collectDiagnostics())
        val uri = stopRecording(reason, sendStopCommand)
        restoreBleOptimizations()
        return uri
    }

    companion object {
        private const val TAG = "H2O PpgRecordingStopCoordinator"
    }
}

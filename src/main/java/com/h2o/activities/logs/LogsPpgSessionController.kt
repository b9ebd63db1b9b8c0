package com.h2o.activities.logs

import android.net.Uri

import com.h2o.services.ble.PpgRecordingClient

/**
 * Owns the lifecycle of the current Logs-screen PPG session.
 *
 * This controller does not talk to BLE directly. It delegates the recording
 * work to the [PpgRecordingClient] and keeps only the screen-level state:
 * - whether PPG recording is active;
 * - the current CSV [Uri];
 * - the most recently completed CSV file available for manual upload.
 */
class LogsPpgSessionController(
    private val serviceProvider: () -> PpgRecordingClient?,
    private val onStateChanged: (LogsPpgSessionState) -> Unit
) {
    private var currentCsvUri: Uri? = null
    private var completedCsvUri: Uri? = null
    private var completedCsvFileName: String? = null
    private var recording: Boolean = false

    /**
     * Re-imports PPG state from the [PpgRecordingClient].
     * The completed file is only taken over when no recording is active.
     */

    fun synchronizeWithService() {
        // No service: state is left as is and nothing is published.
        val service = serviceProvider() ?: return
        currentCsvUri = service.currentPpgUri
        recording = service.isPpgRecording
        // During an active recording the completed slot is left alone, so an older file the
        // service still reports does not come back after startRecording cleared it.
        if (!recording) {
            service.lastCompletedPpgUri?.let { uri ->
                completedCsvUri = uri
                completedCsvFileName = service.lastCompletedPpgFileName
            }
        }
        publishState()
    }

    /**
     * Starts a new PPG capture session through the [PpgRecordingClient].
     * A new recording always clears the previously completed file reference.
     */

    fun startRecording(filePrefix: String, columnCount: Int): Uri? {
        // Idempotent while recording: returns the active Uri without asking the service again.
        if (recording) {
            return currentCsvUri
        }

        val service = serviceProvider() ?: return null
        // If the service cannot start, all state stays unchanged and no update is published.
        val started = service.startPpgRecording(filePrefix, columnCount) ?: return null
        currentCsvUri = started
        completedCsvUri = null
        completedCsvFileName = null
        recording = true
        publishState()
        return started
    }

    /**
     * Stops the current capture through the [PpgRecordingClient] and promotes
     * the finished CSV into the "ready for manual upload" slot.
     *
     * [sendStopCommand] is passed on to the client and controls whether a stop
     * command is sent.
     */

    fun stopRecording(reason: String, sendStopCommand: Boolean): Uri? {
        val service = serviceProvider()
        val stoppedUri = service?.stopPpgRecording(reason, sendStopCommand)
        // Recording is marked stopped even with no service or a null result. In that case the
        // previous completed file is kept.
        recording = false
        currentCsvUri = null
        if (stoppedUri != null) {
            completedCsvUri = stoppedUri
            completedCsvFileName = service?.lastCompletedPpgFileName
        }
        publishState()
        return stoppedUri
    }

    /**
     * Rebuilds completed-file and recording state from the service.
     */

    fun restoreCompletedFileFromService() {
        val service = serviceProvider() ?: return
        // Unlike synchronizeWithService, this overwrites the completed slot even with null and
        // even while recording.
        completedCsvUri = service.lastCompletedPpgUri
        completedCsvFileName = service.lastCompletedPpgFileName
        currentCsvUri = service.currentPpgUri
        recording = service.isPpgRecording
        publishState()
    }

    /**
     * Clears the "completed CSV available" slot; the current CSV is dropped
     * too when no recording is active.
     */

    fun clearCompletedFile() {
        completedCsvUri = null
        completedCsvFileName = null
        // The active Uri must survive while a recording is still writing to it.
        if (!recording) {
            currentCsvUri = null
        }
        publishState()
    }

    fun state(): LogsPpgSessionState {
        return LogsPpgSessionState(
            recording = recording,
            currentCsvUri = currentCsvUri,
            completedCsvUri = completedCsvUri,
            completedCsvFileName = completedCsvFileName
        )
    }

    fun isRecording(): Boolean = recording

    /**
     * Holds no scope or resources, so there is nothing to release.
     */
    fun destroy() = Unit

    private fun publishState() {
        onStateChanged(state())
    }
}

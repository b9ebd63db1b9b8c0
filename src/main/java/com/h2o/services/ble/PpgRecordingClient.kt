package com.h2o.services.ble

import android.net.Uri

/**
 * Boundary for PPG recording and access to the recorded files.
 */
interface PpgRecordingClient {
    /**
     * Recording state is read-only here and is driven by the start, stop and flush methods below.
     */
    val isPpgRecording: Boolean
    val ppgStartedAt: Long?
    val ppgFinishedAt: Long?
    val lastCompletedPpgUri: Uri?
    val currentPpgUri: Uri?
    val lastCompletedPpgFileName: String?
    val isAutomaticPpgUploadInProgress: Boolean

    /** Starts a PPG recording and returns the URI of the new file. */
    fun startPpgRecording(filePrefix: String, columnCount: Int): Uri?

    /** Stops the active recording, optionally sending the stop command to the device. */
    fun stopPpgRecording(reason: String, sendStopCommand: Boolean): Uri?

    /** Persists buffered PPG data without stopping the recording. */
    fun forceFlushPpg(): Boolean
}

/*
 * Controls the start and stop of a PPG recording by pairing a CSV session from sessionManager with
 * transport commands, monitor resets, and listener callbacks. Start and stop both run under one
 * lock. Start checks the connection, any existing session, and domain approval, then opens the
 * session before it starts the transport. If the transport fails, the monitors are reset and the
 * session is marked failed. Stop finalizes the CSV even when the stop command fails.
 */
package com.h2o.services.ppg

import android.net.Uri
import com.h2o.logging.AppLogger

/**
 * Owns the CSV session and commands that start/stop the 100 Hz PPG transport.
 */
class PpgRecordingManager(
    private val sessionManager: PpgSessionManager,
    private val streamMonitor: PpgStreamMonitor,
    private val sampleRateMonitor: PpgSampleRateMonitor,
    private val transportController: PpgTransportController,
    private val listener: Listener
) {

    /**
     * Every Listener method is called while lock is held.
     */
    interface Listener {
        fun isDeviceConnected(): Boolean
        fun isReconnecting(): Boolean
        fun requestRecordingStart(): Boolean
        fun requestRecordingStop(): Boolean
        fun onBeforeRecordingStart()
        fun onRecordingStarted()
        fun onRecordingStartFailed()
        fun onRecordingStopped()
    }

    /**
     * Serializes start and stop, so the session check and the transport command cannot interleave
     * between threads.
     */
    private val lock = Any()

    fun start(filePrefix: String, columnCount: Int): Uri? {
        synchronized(lock) {
            if (!listener.isDeviceConnected() || listener.isReconnecting()) {
                AppLogger.e(TAG, "Unable to start PPG recording: BLE unavailable")
                return null
            }
            // A second start while a session is active returns that session's URI without sending
            // another transport command.
            if (sessionManager.hasActiveSession()) {
                AppLogger.w(TAG, "PPG recording start ignored: already active")
                return sessionManager.currentUri
            }
            // A domain rejection returns currentUri, which can be null when no session exists.
            if (!listener.requestRecordingStart()) {
                AppLogger.w(TAG, "PPG recording start rejected by domain state")
                return sessionManager.currentUri
            }

            // A null URI means no session was created, so the transport is never started.
            val uri = sessionManager.start(filePrefix, columnCount)
            if (uri == null) {
                listener.onRecordingStartFailed()
                return null
            }

            listener.onBeforeRecordingStart()
            // onBeforeRecordingStart has already run here, so on failure the listener then
            // receives onRecordingStartFailed. The session is closed out through markStartFailed
            // rather than finish.
            if (!transportController.start100Hz()) {
                streamMonitor.reset()
                sampleRateMonitor.reset()
                sessionManager.markStartFailed("start_command_failed")
                listener.onRecordingStartFailed()
                AppLogger.e(TAG, "Unable to start PPG transport at 100 Hz")
                return null
            }

            // The monitors start only after the transport has accepted the 100 Hz command.
            streamMonitor.start()
            sampleRateMonitor.start()
            listener.onRecordingStarted()
            AppLogger.i(TAG, "PPG recording started at 100 Hz")
            return uri
        }
    }

    fun stop(reason: String, sendStopCommand: Boolean): Uri? {
        synchronized(lock) {
            // A repeated stop returns the previously completed file's URI and does nothing else.
            if (!sessionManager.hasActiveSession()) {
                return sessionManager.getLastCompletedUri()
            }
            if (!listener.requestRecordingStop()) {
                return sessionManager.getLastCompletedUri()
            }

            streamMonitor.reset()
            sampleRateMonitor.reset()
            // When sendStopCommand is false, no transport call is made; a failed stop is only
            // logged.
            if (sendStopCommand && !transportController.stop()) {
                AppLogger.w(TAG, "PPG stop command failed; CSV will still be finalized")
            }
            val uri = sessionManager.finish(reason)
            listener.onRecordingStopped()
            AppLogger.i(TAG, "PPG recording stopped: reason=$reason")
            return uri
        }
    }

    val isRecording: Boolean
        get() = sessionManager.isRecording()

    fun hasActiveSession(): Boolean = sessionManager.hasActiveSession()

    companion object {
        private const val TAG = "H2O PpgRecordingManager"
    }
}

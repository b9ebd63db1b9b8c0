/*
 * Runs at most one forced-disconnect recovery of the PPG connection at a time during recording.
 * request needs recording and a live connection with no reconnect running. It then sets a pending
 * flag under a lock, flushes the CSV, prepares the reconnect and disconnects. The next terminal
 * signal clears the flag and reports the recovery as completed. Signals that arrive with nothing
 * pending are unrelated.
 */
package com.h2o.services.ppg

import com.h2o.services.ble.DisconnectResult

class PpgConnectionRecoveryController(
    private val operations: Operations
) {
    interface Operations {
        fun isRecording(): Boolean
        fun isConnected(): Boolean
        fun isReconnectActive(): Boolean
        fun flushCsv(): Boolean
        fun prepareReconnect()
        fun disconnect(reason: String): DisconnectResult
    }

    enum class Result {
        DISCONNECT_REQUESTED,
        IGNORED_INACTIVE,
        ALREADY_ACTIVE,
        FAILED
    }

    enum class TerminalSignal {
        DISCONNECTED,
        CONNECTION_FAILED,
        TIMEOUT
    }

    enum class SignalDisposition {
        RECOVERY_COMPLETED,
        UNRELATED
    }

    @Volatile
    private var pending: Boolean = false

    private val pendingLock = Any()

    val isPending: Boolean
        get() = pending

    fun request(reason: PpgRecoveryCoordinator.ConnectionRecoveryReason): Result {
        if (!operations.isRecording() || !operations.isConnected()) {
            return Result.IGNORED_INACTIVE
        }
        if (operations.isReconnectActive()) {
            return Result.ALREADY_ACTIVE
        }

        // The check and set happen together under the lock, so two concurrent requests cannot both
        // disconnect.
        synchronized(pendingLock) {
            if (pending) return Result.ALREADY_ACTIVE
            pending = true
        }

        operations.flushCsv()
        operations.prepareReconnect()
        // Only a FAILED disconnect clears the flag here. Any other result leaves it set until
        // handleSignal receives a terminal signal.
        return when (operations.disconnect("ppg_connection_recovery_$reason")) {
            DisconnectResult.FAILED -> {
                clearPending()
                Result.FAILED
            }
            else -> Result.DISCONNECT_REQUESTED
        }
    }

    /**
     * The signal's value is not inspected: any terminal signal completes a pending recovery.
     */
    fun handleSignal(signal: TerminalSignal): SignalDisposition {
        synchronized(pendingLock) {
            if (!pending) return SignalDisposition.UNRELATED
            pending = false
        }
        return SignalDisposition.RECOVERY_COMPLETED
    }

    private fun clearPending() {
        synchronized(pendingLock) { pending = false }
    }
}

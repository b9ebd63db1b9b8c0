/*
 * Guards the start and stop of PPG recording and turns each outcome into an
 * ApplicationActionResult. Start checks a ConnectionStateStore snapshot, then the recording flag,
 * and only then calls the injected start operation; stop checks only for an active session. The
 * facade holds no state itself, and a null URI from either operation becomes Failed.
 */
package com.h2o.services.ble.application

import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.services.ble.state.ConnectionStateStore
import com.h2o.services.persistence.ContentUri

class PpgApplicationFacade(
    private val connectionState: ConnectionStateStore,
    private val operations: Operations
) {

    fun start(
        filePrefix: String,
        columnCount: Int
    ): ApplicationActionResult<ContentUri> {
        // The snapshot is read once, so every check below sees the same object; the checks run in
        // a fixed order and the first that fails names the reason, e.g. Bluetooth off while also
        // disconnected gives BLUETOOTH_UNAVAILABLE.
        val snapshot = connectionState.snapshot()
        if (!snapshot.bluetoothAvailable) {
            return rejected(ApplicationRejectionReason.BLUETOOTH_UNAVAILABLE)
        }
        if (snapshot.reconnectActive) {
            return rejected(ApplicationRejectionReason.RECONNECT_IN_PROGRESS)
        }
        if (!snapshot.isConnected) {
            return rejected(ApplicationRejectionReason.NOT_CONNECTED)
        }
        if (!snapshot.descriptorReady) {
            return rejected(ApplicationRejectionReason.DESCRIPTOR_NOT_READY)
        }
        if (snapshot.setupState != BleSetupCoordinator.State.READY) {
            return rejected(ApplicationRejectionReason.SETUP_IN_PROGRESS)
        }
        if (operations.isRecording()) {
            return rejected(ApplicationRejectionReason.PPG_ALREADY_RUNNING)
        }

        val publicUri = operations.start(filePrefix, columnCount)
        return publicUri?.let(ApplicationActionResult<ContentUri>::Success)
            ?: ApplicationActionResult.Failed()
    }

    fun stop(
        reason: String,
        sendStopCommand: Boolean
    ): ApplicationActionResult<ContentUri> {
        // Unlike start, no connection check is made here, so a session can be stopped while
        // disconnected.
        if (!operations.hasActiveSession()) {
            return rejected(ApplicationRejectionReason.PPG_NOT_RUNNING)
        }

        val publicUri = operations.stop(reason, sendStopCommand)
        return publicUri?.let(ApplicationActionResult<ContentUri>::Success)
            ?: ApplicationActionResult.Failed()
    }

    private fun rejected(reason: ApplicationRejectionReason): ApplicationActionResult.Rejected {
        return ApplicationActionResult.Rejected(reason)
    }

    data class Operations(
        val isRecording: () -> Boolean,
        val hasActiveSession: () -> Boolean,
        val start: (filePrefix: String, columnCount: Int) -> ContentUri?,
        val stop: (reason: String, sendStopCommand: Boolean) -> ContentUri?
    )
}

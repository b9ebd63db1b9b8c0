/*
 * Gates battery, home vitals and background sync commands behind one shared guard and maps their
 * Boolean outcomes to ApplicationActionResult. Each guarded command first asks commandRejection
 * for a reason, and the injected operation runs only if none is found; its true or false then
 * becomes Success or Failed. The actual work lives in the Operations lambdas, so the facade holds
 * no state beyond the connection store.
 */
package com.h2o.services.ble.application

import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.services.ble.state.ConnectionStateStore

class VitalsApplicationFacade(
    private val connectionState: ConnectionStateStore,
    private val operations: Operations
) {

    fun requestBattery(): ApplicationActionResult<Unit> = guardedCommand {
        operations.requestBattery()
    }

    fun requestHomeVitals(): ApplicationActionResult<Unit> = guardedCommand {
        operations.requestHomeVitals()
    }

    // Stopping is not subject to the connection/PPG guard.
    fun stopHomeVitals(): ApplicationActionResult<Unit> {
        return fromBoolean(operations.stopHomeVitals())
    }

    fun startBackgroundSync(): ApplicationActionResult<Unit> = guardedCommand {
        // A false from canStartBackgroundSync yields Failed rather than Rejected, and
        // startBackgroundSync returns nothing, so once it is called the result is always Success.
        if (!operations.canStartBackgroundSync()) {
            false
        } else {
            operations.startBackgroundSync()
            true
        }
    }

    private fun guardedCommand(action: () -> Boolean): ApplicationActionResult<Unit> {
        commandRejection()?.let { reason ->
            return ApplicationActionResult.Rejected(reason)
        }
        return fromBoolean(action())
    }

    /**
     * Same checks in the same order as PPG start, but an active PPG recording blocks the command
     * instead of signalling a duplicate; null means every check passed.
     */
    private fun commandRejection(): ApplicationRejectionReason? {
        val snapshot = connectionState.snapshot()
        if (!snapshot.bluetoothAvailable) {
            return ApplicationRejectionReason.BLUETOOTH_UNAVAILABLE
        }
        if (snapshot.reconnectActive) {
            return ApplicationRejectionReason.RECONNECT_IN_PROGRESS
        }
        if (!snapshot.isConnected) {
            return ApplicationRejectionReason.NOT_CONNECTED
        }
        if (!snapshot.descriptorReady) {
            return ApplicationRejectionReason.DESCRIPTOR_NOT_READY
        }
        if (snapshot.setupState != BleSetupCoordinator.State.READY) {
            return ApplicationRejectionReason.SETUP_IN_PROGRESS
        }
        if (operations.isPpgRecording()) {
            return ApplicationRejectionReason.COMMAND_BLOCKED_DURING_PPG
        }
        return null
    }

    private fun fromBoolean(success: Boolean): ApplicationActionResult<Unit> {
        return if (success) {
            ApplicationActionResult.Success(Unit)
        } else {
            ApplicationActionResult.Failed()
        }
    }

    data class Operations(
        val isPpgRecording: () -> Boolean,
        val requestBattery: () -> Boolean,
        val requestHomeVitals: () -> Boolean,
        val stopHomeVitals: () -> Boolean,
        val canStartBackgroundSync: () -> Boolean,
        val startBackgroundSync: () -> Unit
    )
}

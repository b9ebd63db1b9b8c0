/*
 * Puts checks in front of a set of connection operations that return Boolean, and turns each
 * outcome into an ApplicationActionResult. Each check reads a fresh ConnectionSnapshot from the
 * state store. Scan, connect and setup are refused with BLUETOOTH_UNAVAILABLE while Bluetooth is
 * unavailable, but stopScan and disconnect always run. When an operation returns true the result
 * is Success(Unit); when it returns false the result is Failed with no message.
 */
package com.h2o.services.ble.application

import com.h2o.data.DeviceScanData
import com.h2o.services.ble.state.ConnectionSnapshot
import com.h2o.services.ble.state.ConnectionStateStore

class ConnectionApplicationFacade(
    private val state: ConnectionStateStore,
    private val operations: Operations
) {
    /**
     * The lambdas hold the actual work, and fromBoolean maps each Boolean they return, so true
     * becomes Success and false becomes Failed.
     */
    data class Operations(
        val startScan: (Array<String>) -> Boolean,
        val stopScan: () -> Boolean,
        val connect: (mac: String, source: String) -> Boolean,
        val startSetup: (DeviceScanData) -> Boolean,
        val disconnect: (reason: String, clearSavedDevice: Boolean) -> Boolean
    )

    fun snapshot(): ConnectionSnapshot = state.snapshot()

    fun startScan(names: Array<String>): ApplicationActionResult<Unit> {
        if (!snapshot().bluetoothAvailable) {
            return rejected(ApplicationRejectionReason.BLUETOOTH_UNAVAILABLE)
        }
        return fromBoolean(operations.startScan(names))
    }

    fun stopScan(): ApplicationActionResult<Unit> =
        fromBoolean(operations.stopScan())

    /**
     * Bluetooth is checked before the MAC, so a null MAC while Bluetooth is off yields
     * BLUETOOTH_UNAVAILABLE, not INVALID_DEVICE.
     */
    fun connectDevice(mac: String?, source: String): ApplicationActionResult<Unit> = guardedBluetooth {
        if (mac.isNullOrBlank()) return rejected(ApplicationRejectionReason.INVALID_DEVICE)
        operations.connect(mac, source)
    }

    fun startSetup(device: DeviceScanData): ApplicationActionResult<Unit> {
        // The order is reversed here: a blank MAC is rejected before Bluetooth availability is
        // checked.
        if (device.deviceMac.isBlank()) return rejected(ApplicationRejectionReason.INVALID_DEVICE)
        return guardedBluetooth { operations.startSetup(device) }
    }

    fun disconnect(reason: String, clearSavedDevice: Boolean): ApplicationActionResult<Unit> =
        fromBoolean(operations.disconnect(reason, clearSavedDevice))

    // Inline so that callers may return early from inside the action.
    private inline fun guardedBluetooth(action: () -> Boolean): ApplicationActionResult<Unit> {
        if (!snapshot().bluetoothAvailable) {
            return rejected(ApplicationRejectionReason.BLUETOOTH_UNAVAILABLE)
        }
        return fromBoolean(action())
    }

    private fun fromBoolean(success: Boolean): ApplicationActionResult<Unit> =
        if (success) ApplicationActionResult.Success(Unit)
        else ApplicationActionResult.Failed()

    private fun rejected(reason: ApplicationRejectionReason): ApplicationActionResult.Rejected =
        ApplicationActionResult.Rejected(reason)
}

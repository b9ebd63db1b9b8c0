/*
 * Immutable record of every connection field, so the store can replace all of them with one atomic
 * reference swap; the two flags below derive from status alone.
 */
package com.h2o.services.ble.state

import com.h2o.services.ble.BleSetupCoordinator

/**
 * Typed snapshot of all BLE connection concerns.
 */
data class ConnectionSnapshot(
    val status: ConnectionStatus = ConnectionStatus.DISCONNECTED,
    val descriptorReady: Boolean = false,
    val setupState: BleSetupCoordinator.State = BleSetupCoordinator.State.IDLE,
    val reconnectSuppressed: Boolean = false,
    val bluetoothAvailable: Boolean = true,
    val connectedDeviceMac: String? = null,
    val pendingReconnectMac: String? = null,
    val lastConnectionError: String? = null
) {
    val isConnected: Boolean
        get() = status == ConnectionStatus.CONNECTED
    /**
     * Reads status only: pendingReconnectMac can still be set while this is false, for example
     * through setPendingReconnectMac.
     */
    val reconnectActive: Boolean
        get() = status == ConnectionStatus.RECONNECTING
}

package com.h2o.services.ble

import com.h2o.services.ppg.PpgRecoveryCoordinator

/**
 * Public BLE/PPG service state snapshot.
 *
 * @param adapterAvailable Whether the platform Bluetooth adapter is available.
 * @param connected Whether the service currently has an active device connection.
 * @param setupState Current BLE setup state.
 * @param reconnecting Whether device reconnection is active.
 * @param recording Whether PPG recording has been started.
 * @param recoveryState Current PPG recovery state.
 * @param effectivePpgRate Effective PPG sample rate.
 * @param deviceMac Device MAC address, if available.
 * @param batteryLevel Battery level, if known.
 * @param lastError Most recent error, if available.
 */
data class BleServiceState(
    val adapterAvailable: Boolean,
    val connected: Boolean,
    val setupState: BleSetupCoordinator.State,
    val reconnecting: Boolean,
    val recording: Boolean,
    val recoveryState: PpgRecoveryCoordinator.State,
    val effectivePpgRate: Double,
    val deviceMac: String?,
    val batteryLevel: Int?,
    val lastError: String?,
)

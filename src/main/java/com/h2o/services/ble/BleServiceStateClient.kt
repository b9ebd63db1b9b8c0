package com.h2o.services.ble

/**
 * Client contract for BLE/PPG service state queries and observer registration.
 */
interface BleServiceStateClient {
    /**
     * Returns the current BLE/PPG state snapshot.
     */
    fun getBleServiceState(): BleServiceState

    /**
     * Returns the current BLE setup state.
     */
    fun getBleSetupState(): BleSetupCoordinator.State

    /**
     * Adds an observer for BLE/PPG state changes.
     */
    fun addBleStateObserver(observer: BleStateObserver)

    /**
     * Removes a previously registered BLE/PPG state observer.
     */
    fun removeBleStateObserver(observer: BleStateObserver)
}

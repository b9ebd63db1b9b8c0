/*
 * Declares how a host exposes BLE clients and binds, releases or stops the BLE service.
 */
package com.h2o.services.ble

interface BleServiceHost {
    fun bleHomeClient(): BleHomeClient?

    fun bleStateClient(): BleServiceStateClient?

    fun ensureBleServiceBound()

    fun releaseBleServiceBinding()

    fun stopBleService(reason: String, clearSavedDevice: Boolean)
}

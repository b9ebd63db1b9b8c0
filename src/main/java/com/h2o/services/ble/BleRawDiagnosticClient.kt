package com.h2o.services.ble

/**
 * Optional diagnostic observer attachment for the live BLE client.
 */
interface BleRawDiagnosticClient {
    fun setRawDiagnosticObserver(observer: BleRawDiagnosticObserver)
    /**
     * Takes the observer so that clearing can be tied to that specific attachment.
     */
    fun clearRawDiagnosticObserver(observer: BleRawDiagnosticObserver): Boolean
}

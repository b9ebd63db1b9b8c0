package com.h2o.services.ble

/**
 * High-volume raw BLE callback for diagnostic-only consumers.
 */
fun interface BleRawDiagnosticObserver {
    /**
     * Called for every raw notification while attached; the dispatcher catches and logs exceptions
     * thrown here.
     */
    fun onRawNotificationReceived(value: ByteArray)
}

/*
 * Describes one scanned device; BleEvent.ScanResult carries it, and name may be null.
 */
package com.h2o.services.ble.api

data class BleDevice(
    val name: String?,
    val macAddress: String,
    val rssi: Int
)

/*
 * Declares the scan, connect, setup, disconnect and initialize operations that UI clients call;
 * each reports its outcome as a Boolean, apart from the scanned-device list.
 */
package com.h2o.services.ble

import com.h2o.data.DeviceScanData

/**
 * Device scan and connection operations exposed to UI clients.
 */
interface BleConnectionClient {
    fun getScannedDevices(): List<DeviceScanData>
    fun startDeviceScan(deviceNames: Array<String>?): Boolean
    fun stopDeviceScan(): Boolean
    fun connectToSavedDevice(source: String): Boolean
    fun startBleSetup(device: DeviceScanData): Boolean
    fun disconnect(reason: String, clearSavedDevice: Boolean): Boolean
    fun initialize(): Boolean
}

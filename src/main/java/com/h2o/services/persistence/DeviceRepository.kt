/*
 * Contract for reading, saving and clearing a single remembered BLE device.
 */
package com.h2o.services.persistence

interface DeviceRepository {
    fun getSavedDevice(): SavedBleDevice?
    fun saveDevice(device: SavedBleDevice)
    fun clearSavedDevice()
}

/*
 * Keeps the one saved device as DeviceScanData JSON under a single key in a KeyValueStore,
 * converting it to and from SavedBleDevice.
 */
package com.h2o.services.persistence

import com.google.gson.Gson
import com.h2o.data.DeviceScanData

class DeviceRepositoryImpl(
    private val store: KeyValueStore,
    private val gson: Gson = Gson()
) : DeviceRepository {
    companion object {
        private const val KEY_DEVICE = "deviceData"
    }

    override fun getSavedDevice(): SavedBleDevice? {
        return try {
            // A missing key, JSON that does not parse, or a blank MAC each gives null instead of
            // an exception.
            val json = store.getString(KEY_DEVICE) ?: return null
            val data = gson.fromJson(json, DeviceScanData::class.java)
                ?.takeIf { it.deviceMac.isNotBlank() }
                ?: return null
            SavedBleDevice(macAddress = data.deviceMac, name = data.deviceName)
        } catch (_: Exception) {
            null
        }
    }

    override fun saveDevice(device: SavedBleDevice) {
        // A blank MAC throws IllegalArgumentException here; this matches the blank-MAC check in
        // getSavedDevice.
        require(device.macAddress.isNotBlank())
        // A null name is stored as an empty string, so it reads back as "" rather than null.
        val data = DeviceScanData(
            device.name.orEmpty(),
            device.macAddress,
            0,
            false
        )
        store.putString(KEY_DEVICE, gson.toJson(data))
    }

    override fun clearSavedDevice() {
        store.remove(KEY_DEVICE)
    }
}

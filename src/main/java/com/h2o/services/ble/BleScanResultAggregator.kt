/*
 * Filters raw scan sightings into a list of unique devices and reports each input as Added,
 * Updated or Ignored. A MAC is required, and the name must be one or two characters after
 * trimming. Devices are matched by trimmed MAC with a linear search.
 */
package com.h2o.services.ble

import com.h2o.data.DeviceScanData

class BleScanResultAggregator {
    private val devices = mutableListOf<DeviceScanData>()

    fun accept(name: String?, mac: String?, rssi: Int): Result {
        val displayName = name?.trim().orEmpty()
        val deviceMac = mac?.trim().orEmpty()

        if (deviceMac.isBlank()) {
            return Result.Ignored("missing device MAC")
        }

        // For example, " AB " trims to "AB" (length 2) and is accepted, "ABC" (length 3) is
        // ignored, and a null name becomes "" (length 0) and is ignored.
        if (displayName.length !in 1..2) {
            return Result.Ignored("name length ${displayName.length} not in 1..2")
        }

        // Devices are keyed by trimmed MAC. A repeat sighting only updates rssi in place, so the
        // name and isConnected from the first sighting stay.
        val existing = devices.firstOrNull { it.deviceMac == deviceMac }
        return if (existing != null) {
            existing.rssi = rssi
            Result.Updated(existing)
        } else {
            DeviceScanData(
                deviceName = displayName,
                deviceMac = deviceMac,
                rssi = rssi,
                isConnected = false
            ).let {
                devices.add(it)
                Result.Added(it)
            }
        }
    }

    /**
     * The list is a copy, but its entries are the same objects, so rssi updates made later by
     * accept show through them.
     */
    fun devices(): List<DeviceScanData> = devices.toList()

    fun clear() {
        devices.clear()
    }

    sealed class Result {
        data class Added(val device: DeviceScanData) : Result()
        data class Updated(val device: DeviceScanData) : Result()
        data class Ignored(val reason: String) : Result()
    }
}

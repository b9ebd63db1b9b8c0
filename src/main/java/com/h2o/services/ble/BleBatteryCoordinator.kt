package com.h2o.services.ble

import com.h2o.logging.AppLogger
import com.h2o.services.battery.BatteryController

/**
 * Coordinates BLE battery-level requests and keeps the latest received level.
 */
class BleBatteryCoordinator(
    private val batteryController: BatteryController,
    private val isPpgRecording: () -> Boolean,
    private val onBatteryLevelUpdated: (Int) -> Unit,
) {
    @Volatile
    private var latestBatteryLevel: Int? = null

    /**
     * Requests a battery refresh unless PPG recording is active.
     */
    fun requestBatteryLevel(): Boolean {
        // PPG recording takes priority and returns false, the same result as an unavailable
        // connection.
        if (isPpgRecording()) {
            AppLogger.w(TAG, "Battery request skipped during PPG recording")
            return false
        }

        return batteryController.requestBatteryLevel()
    }

    /**
     * Parses a battery response from a raw notification payload.
     */
    fun handleRawResponse(value: ByteArray): Boolean {
        // Unexpected or malformed packets return false and leave the stored level unchanged.
        val batteryLevel = batteryController.parseResponse(value) ?: return false
        // The level is stored before the callback, so a callback that reads currentBatteryLevel()
        // sees the new value.
        latestBatteryLevel = batteryLevel
        AppLogger.i(TAG, "Valid battery response received: level=$batteryLevel%")
        onBatteryLevelUpdated(batteryLevel)
        return true
    }

    /**
     * Returns the most recent battery value seen by the coordinator.
     *
     * This is a snapshot at call time and is not synchronized with later updates.
     *
     * @return The most recent battery percentage, or null if none has been received yet.
     */
    fun currentBatteryLevel(): Int? = latestBatteryLevel

    private companion object {
        const val TAG = "H2O BleBatteryCoordinator"
    }
}

package com.h2o.services.battery

import com.h2o.logging.AppLogger
import com.h2o.services.ble.BleCommandLogger
import com.h2o.services.ble.api.BleGateway

/**
 * Orchestrates BLE battery-level request and response handling.
 */
class BatteryController(
    private val bleGateway: BleGateway,
    private val listener: Listener,
    private val commandLogger: BleCommandLogger,
) {
    /**
     * Holds the pending-request state that parseResponse() checks.
     */
    private val packetHandler = BatteryPacketHandler()

    /**
     * Requests a battery-level update from the BLE device.
     *
     * @return True when the request packet was sent; false when it was skipped or failed.
     */
    fun requestBatteryLevel(): Boolean {
        // Nothing is marked pending when the request is skipped, so stray 0xB0 packets stay
        // ignored.
        if (!listener.isDeviceConnected() || listener.isReconnecting()) {
            AppLogger.w(TAG, "Battery request skipped: BLE unavailable")
            return false
        }

        return try {
            // The request is marked pending before the send so a reply that arrives as soon as
            // requestBattery() returns is still accepted; a false result or an exception clears it
            // again.
            packetHandler.markRequestSent()
            commandLogger.log("BATTERY_REQUEST")
            val sent = bleGateway.requestBattery()
            if (!sent) {
                packetHandler.markRequestFailed()
                return false
            }
            AppLogger.i(TAG, "Battery request sent; waiting for 0xB0 response")
            true
        } catch (e: Exception) {
            packetHandler.markRequestFailed()
            AppLogger.e(TAG, "Unable to request battery level", e)
            false
        }
    }

    /**
     * Parses raw BLE notification bytes into a battery percentage.
     */
    fun parseResponse(value: ByteArray): Int? {
        return packetHandler.parseExpectedResponse(value)
    }

    companion object {
        private const val TAG = "H2O BatteryController"
    }

    /**
     * Connection state callbacks used to guard battery operations.
     */
    interface Listener {
        /**
         * @return True when a BLE device connection is active.
         */
        fun isDeviceConnected(): Boolean

        /**
         * @return True when a reconnect is in progress.
         */
        fun isReconnecting(): Boolean
    }
}

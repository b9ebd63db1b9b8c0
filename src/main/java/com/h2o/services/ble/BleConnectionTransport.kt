/*
 * Turns connect and disconnect requests into logged gateway calls. connect masks the MAC in the
 * log payload and reduces every outcome, thrown exceptions included, to a Boolean. disconnect
 * translates the gateway's result into this class's own DisconnectResult.
 */
package com.h2o.services.ble

import com.h2o.logging.AppLogger
import com.h2o.services.ble.api.BleDisconnectResult
import com.h2o.services.ble.api.BleGateway

/**
 * Sends BLE connect and disconnect requests through the gateway.
 */
class BleConnectionTransport(
    private val bleGateway: BleGateway,
    private val commandLogger: BleCommandLogger,
) {
    /**
     * For example, "AA:BB:CC:DD:EE:FF" is logged as "mac=**:**:**:**:EE:FF", followed by the
     * source unless includeSourceInPayload is false.
     */
    fun connect(
        mac: String,
        source: String,
        includeSourceInPayload: Boolean = true,
    ): Boolean {
        // Only the last two octets of the MAC are logged
        val payload = if (includeSourceInPayload) {
            "mac=**:**:**:**:${mac.takeLast(5)}, source=$source"
        } else {
            "mac=**:**:**:**:${mac.takeLast(5)}"
        }
        // A thrown gateway exception becomes false, like a refused connect, but it is logged at
        // error level with its stack trace.
        return try {
            commandLogger.log("BLE_CONNECT", payload)
            val connected = bleGateway.connect(mac)
            if (!connected) AppLogger.w(TAG, "Unable to start BLE connect: source=$source")
            connected
        } catch (e: Exception) {
            AppLogger.e(TAG, "Unable to start BLE connect: source=$source", e)
            false
        }
    }

    /**
     * The command is logged before the gateway call. Unlike connect, any exception from the
     * gateway reaches the caller. The when has no else branch, so each gateway result must be
     * matched here.
     */
    fun disconnect(reason: String, force: Boolean = true): DisconnectResult {
        commandLogger.log("BLE_DISCONNECT", "reason=$reason, force=$force")
        return when (bleGateway.disconnect()) {
            BleDisconnectResult.DISCONNECTED -> DisconnectResult.DISCONNECTED
            BleDisconnectResult.ALREADY_DISCONNECTED -> DisconnectResult.ALREADY_DISCONNECTED
            BleDisconnectResult.TRANSPORT_UNAVAILABLE -> DisconnectResult.MOVEMENT_UNAVAILABLE
            BleDisconnectResult.FAILED -> DisconnectResult.FAILED
        }
    }

    private companion object {
        const val TAG = "H2O BleConnectionTransport"
    }
}

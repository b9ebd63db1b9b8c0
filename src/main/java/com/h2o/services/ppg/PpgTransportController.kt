/*
 * Sends PPG start and stop commands through the BLE gateway and reports success as a Boolean.
 * Starting requires a connected device, a ready descriptor and no reconnect in progress. Stopping
 * is attempted without that check. Exceptions from the gateway are logged and turned into false,
 * so callers only ever see true or false.
 */
package com.h2o.services.ppg

import com.h2o.logging.AppLogger
import com.h2o.services.ble.BleCommandLogger
import com.h2o.services.ble.api.BleGateway

class PpgTransportController(
    private val bleGateway: BleGateway,
    private val listener: Listener,
    private val commandLogger: BleCommandLogger
) : PpgRecoveryTransport {

    interface Listener {
        fun isDeviceConnected(): Boolean
        fun isDescriptorReady(): Boolean
        fun isReconnecting(): Boolean
    }

    override fun start100Hz(): Boolean {
        if (!isBleTransportAvailable()) {
            AppLogger.w(TAG, "PPG 100 Hz start skipped: BLE transport unavailable")
            return false
        }
        return try {
            // The command is logged before it is sent, so the log records the attempt even when
            // sending fails.
            commandLogger.log("PPG_START_100HZ", "sampleRateHz=100")
            // The sample rate is fixed at 100 Hz.
            val started = bleGateway.startPpg(100)
            if (started) {
                AppLogger.i(TAG, "PPG transport started at 100 Hz")
            }
            started
        } catch (error: Exception) {
            AppLogger.e(TAG, "Unable to start PPG transport at 100 Hz", error)
            false
        }
    }

    /**
     * There is no availability check here, so a stop is attempted even while disconnected or
     * reconnecting.
     */
    override fun stop(): Boolean {
        return try {
            commandLogger.log("PPG_STOP")
            val stopped = bleGateway.stopPpg()
            if (stopped) {
                AppLogger.d(TAG, "PPG transport stop command sent")
            }
            stopped
        } catch (error: Exception) {
            AppLogger.e(TAG, "Unable to send PPG stop command", error)
            false
        }
    }

    fun isAvailable(): Boolean = isBleTransportAvailable()

    private fun isBleTransportAvailable(): Boolean {
        // All three conditions must hold.
        return listener.isDeviceConnected() &&
            listener.isDescriptorReady() &&
            !listener.isReconnecting()
    }

    companion object {
        private const val TAG = "H2O PpgTransportController"
    }
}

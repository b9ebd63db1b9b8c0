package com.h2o.services.ble

import com.h2o.logging.AppLogger

/**
 * Centralizes debug logging for BLE commands.
 */
class BleCommandLogger {

    /**
     * Logs an outbound BLE command with a timestamp.
     *
     * @param commandName Human-readable command name.
     * @param payload Optional payload description.
     */
    fun log(commandName: String, payload: String? = null) {
        // The time is taken when logging. Callers log before the gateway call, so it marks the
        // attempt, not a confirmed send.
        AppLogger.i(
            TAG,
            "BLE command sent: name=$commandName, payload=${payload ?: "none"}, time=${System.currentTimeMillis()}",
        )
    }

    companion object {
        private const val TAG = "H2O BleCommand"
    }
}

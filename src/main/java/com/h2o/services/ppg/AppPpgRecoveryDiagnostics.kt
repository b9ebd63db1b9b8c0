/*
 * Sends recovery diagnostics to the app logger under one fixed tag. Each restart request, with its
 * reason and generation, is also written to the BLE command log as a PPG_RESTART_REQUEST entry.
 * Only restart requests reach the command log.
 */
package com.h2o.services.ppg

import com.h2o.logging.AppLogger
import com.h2o.services.ble.BleCommandLogger

class AppPpgRecoveryDiagnostics(
    private val commandLogger: BleCommandLogger
) : PpgRecoveryDiagnostics {
    companion object {
        private const val TAG = "H2O PpgRecoveryCoordinator"
    }

    override fun debug(message: String) = AppLogger.d(TAG, message)

    override fun info(message: String) = AppLogger.i(TAG, message)

    override fun warn(message: String) = AppLogger.w(TAG, message)

    override fun restartRequested(
        reason: PpgRecoveryCoordinator.RestartReason,
        generation: Long
    ) {
        commandLogger.log(
            "PPG_RESTART_REQUEST",
            "reason=$reason, generation=$generation"
        )
    }
}

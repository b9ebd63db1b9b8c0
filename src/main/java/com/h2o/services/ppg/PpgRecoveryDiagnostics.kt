/*
 * Receives restart requests tagged with a generation number, plus recovery log messages at three
 * levels.
 */
package com.h2o.services.ppg

/**
 * Diagnostics sink for [PpgRecoveryCoordinator].
 */
interface PpgRecoveryDiagnostics {

    fun restartRequested(reason: PpgRecoveryCoordinator.RestartReason, generation: Long)

    fun info(message: String)

    fun debug(message: String)

    fun warn(message: String)
}

package com.h2o.services.ppg

/**
 * Minimal scheduling capability needed by [PpgRecoveryCoordinator].
 */
interface PpgRecoveryScheduler {

    fun nowMs(): Long

    fun schedule(delayMs: Long, task: () -> Unit)

    /**
     * Drops every scheduled task that has not yet run.
     */
    fun cancelAll()
}

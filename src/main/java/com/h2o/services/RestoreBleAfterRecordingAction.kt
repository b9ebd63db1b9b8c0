/*
 * Wraps the coordinator's restoreAfterRecording call as a no-argument action, the counterpart of
 * the apply-for-recording action.
 */
package com.h2o.services

import com.h2o.services.ppg.PpgBleOptimizationCoordinator

internal class RestoreBleAfterRecordingAction(
    private val coordinator: PpgBleOptimizationCoordinator
) : () -> Unit {
    override fun invoke() {
        coordinator.restoreAfterRecording()
    }
}

/*
 * Wraps the coordinator's applyForRecording call as a no-argument action that returns nothing.
 */
package com.h2o.services

import com.h2o.services.ppg.PpgBleOptimizationCoordinator

internal class ApplyBleForRecordingAction(
    private val coordinator: PpgBleOptimizationCoordinator
) : () -> Unit {
    override fun invoke() {
        coordinator.applyForRecording()
    }
}

/*
 * Applies BLE link tuning for recording and reverts it afterwards through injected callbacks, and
 * each direction first checks canApply. Applying honours each enable flag on its own. Restoring
 * ignores the flags, requests balanced priority and 1M PHY, and never touches MTU.
 */
package com.h2o.services.ppg

class PpgBleOptimizationCoordinator(
    private val canApply: () -> Boolean,
    private val requestHighPriority: () -> Unit,
    private val request2MPhy: () -> Unit,
    private val requestCustomMtu: () -> Unit,
    private val requestBalancedPriority: () -> Unit,
    private val request1MPhy: () -> Unit,
    private val highPriorityEnabled: Boolean,
    private val twoMPhyEnabled: Boolean,
    private val customMtuEnabled: Boolean
) {
    fun applyForRecording() {
        if (!canApply()) return
        if (highPriorityEnabled) requestHighPriority()
        if (twoMPhyEnabled) request2MPhy()
        if (customMtuEnabled) requestCustomMtu()
    }

    fun restoreAfterRecording() {
        if (!canApply()) return
        requestBalancedPriority()
        request1MPhy()
    }
}

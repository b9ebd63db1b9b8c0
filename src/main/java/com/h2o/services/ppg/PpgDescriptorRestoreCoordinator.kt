/*
 * When a descriptor becomes ready, this restarts delivery monitoring, logs, and signals readiness
 * in that order. It does so only while recording, connected and not reconnecting, and checks them
 * in that order. If any check fails, it returns silently.
 */
package com.h2o.services.ppg

import com.h2o.logging.AppLogger

class PpgDescriptorRestoreCoordinator(
    private val isRecording: () -> Boolean,
    private val isDeviceConnected: () -> Boolean,
    private val isReconnecting: () -> Boolean,
    private val startDeliveryMonitoring: () -> Unit,
    private val notifyDescriptorReady: () -> Unit
) {
    private val tag = "H2O PpgDescriptorRestoreCoordinator"

    fun onDescriptorReady() {
        if (!isRecording()) return
        if (!isDeviceConnected()) return
        if (isReconnecting()) return

        startDeliveryMonitoring()
        AppLogger.i(tag, "Descriptor ready; restoring active PPG transport")
        notifyDescriptorReady()
    }
}

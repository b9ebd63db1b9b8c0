/*
 * Gives recording start and recording stop each a single entry point that runs injected callbacks
 * in a fixed order. The coordinator holds no state of its own, so every effect comes from the
 * callbacks it was given.
 */
package com.h2o.services.ppg

internal class PpgRecordingLifecycleCoordinator(
    private val clearReconnectSuppression: () -> Unit,
    private val startPacketAccepting: () -> Unit,
    private val resetPacketIngress: () -> Unit,
    private val resetStatistics: () -> Unit,
    private val startRecordingMonitoring: () -> Unit,
    private val notifyRecoveryRecordingStarted: () -> Unit,
    private val applyConnectedBleOptimizations: () -> Unit,
    private val startRecordingHealthChecks: () -> Unit,
    private val publishRecordingStarted: () -> Unit,
    private val stopPacketAccepting: () -> Unit,
    private val resetPublishedRate: () -> Unit,
    private val stopRecordingMonitoring: () -> Unit,
    private val notifyRecoveryRecordingStopped: () -> Unit,
    private val publishZeroRateToListener: () -> Unit,
    private val publishRecordingStopped: () -> Unit
) {
    fun onRecordingStarted() {
        // Suppression is cleared, packet acceptance is enabled, and ingress and statistics are
        // reset before monitoring starts. Publishing the started state comes last, after health
        // checks are running.
        clearReconnectSuppression()
        startPacketAccepting()
        resetPacketIngress()
        resetStatistics()
        startRecordingMonitoring()
        notifyRecoveryRecordingStarted()
        applyConnectedBleOptimizations()
        startRecordingHealthChecks()
        publishRecordingStarted()
    }

    fun onRecordingStopped() {
        // Packet acceptance stops first. The listener then gets a zero rate before the stopped
        // state is published.
        stopPacketAccepting()
        resetPublishedRate()
        stopRecordingMonitoring()
        notifyRecoveryRecordingStopped()
        publishZeroRateToListener()
        publishRecordingStopped()
    }
}

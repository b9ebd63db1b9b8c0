package com.h2o.services.ppg

import com.h2o.logging.AppLogger

/**
 * Starts, stops and resets the PPG monitors together with the monitoring loops, so a recording,
 * a lost link and a transport restart each leave every monitor in a matching state. It keeps no
 * state of its own: every step is a lambda bound by PpgMonitoringRuntimeFactory.
 */
class PpgMonitoringLifecycleCoordinator(
    private val startUiRateLoop: () -> Unit,
    private val startHealthChecks: () -> Unit,
    private val restartLoops: () -> Unit,
    private val stopLoops: () -> Unit,
    private val resetStreamMonitor: () -> Unit,
    private val startStreamMonitor: () -> Unit,
    private val resetSampleRateMonitor: () -> Unit,
    private val startSampleRateMonitor: () -> Unit,
    private val resetUiRateMonitor: () -> Unit,
    private val startUiRateMonitor: () -> Unit,
    private val resetDeliveryMonitor: () -> Unit,
    private val startDeliveryMonitor: () -> Unit,
    private val resetIngressAcceptedTiming: () -> Unit
) {
    /**
     * Opens fresh windows on every monitor, then starts the UI rate loop. The health checks start
     * separately, once the recovery coordinator knows the recording has started.
     */
    fun startRecordingMonitoring() {
        startStreamMonitor()
        startSampleRateMonitor()
        startUiRateMonitor()
        startDeliveryMonitor()
        startUiRateLoop()
    }

    fun startRecordingHealthChecks() {
        startHealthChecks()
    }

    /**
     * The loops stop before the monitors are reset, so no tick reads a half-reset monitor.
     */
    fun stopRecordingMonitoring() {
        stopLoops()
        resetMonitors()
    }

    /**
     * Also forgets the last accepted packet time, so the first packet after a reconnect is not
     * logged as one long callback gap.
     */
    fun resetAfterDisconnect() {
        stopLoops()
        resetMonitors()
        resetIngressAcceptedTiming()
    }

    /**
     * With the adapter off the link is gone as well, so this resets as for a disconnect.
     */
    fun pauseAndResetForAdapterUnavailable() {
        resetAfterDisconnect()
    }

    /**
     * After a transport restart the rate windows and the stall clock start again from now, so the
     * pause of the restart is neither counted as low rate nor as silence. The loops are restarted,
     * since a disconnect before the restart may have stopped them.
     */
    fun resetWindows(reason: String) {
        startStreamMonitor()
        startSampleRateMonitor()
        startUiRateMonitor()
        resetIngressAcceptedTiming()
        restartLoops()
        AppLogger.i(TAG, "PPG monitoring windows reset: reason=$reason")
    }

    /**
     * Called when the descriptor is ready again on a recording link; delivery counts from here.
     */
    fun startDeliveryMonitoring() {
        startDeliveryMonitor()
    }

    private fun resetMonitors() {
        resetStreamMonitor()
        resetSampleRateMonitor()
        resetUiRateMonitor()
        resetDeliveryMonitor()
    }

    companion object {
        private const val TAG = "H2O PpgMonitoringLifecycleCoordinator"
    }
}

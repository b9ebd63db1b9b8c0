/*
 * Guards starting and stopping sensor synchronization behind injected state checks, then delegates
 * to SensorSyncManager. Home vitals requests pass Bluetooth, connection, setup-readiness and
 * PPG-recording checks in that order. Background sync splits the check (canStartBackgroundSync)
 * from the start (startBackgroundSync), and startBackgroundSync checks nothing itself, so callers
 * need to call the first before the second.
 */
package com.h2o.services.ble

import com.h2o.logging.AppLogger
import com.h2o.services.sensor.SensorSyncManager

internal class SensorSyncCoordinator(
    private val sensorSyncManager: SensorSyncManager,
    private val isBluetoothAvailable: () -> Boolean,
    private val isDeviceConnected: () -> Boolean,
    private val isBleSetupReady: () -> Boolean,
    private val isPpgRecording: () -> Boolean,
) {
    /**
     * Returns false at the first failing precondition; an already-running sync counts as success
     * (true) without restarting, otherwise the result is whatever start() reports.
     */
    fun requestHomeVitals(): Boolean {
        if (!isBluetoothAvailable()) {
            AppLogger.w(TAG, "Home vitals request rejected: Bluetooth unavailable")
            return false
        }
        if (!isDeviceConnected()) {
            AppLogger.w(TAG, "Home vitals request rejected: device disconnected")
            return false
        }
        if (!isBleSetupReady()) {
            AppLogger.w(TAG, "Home vitals request rejected: BLE setup not ready")
            return false
        }
        if (isPpgRecording()) {
            AppLogger.w(TAG, "Home vitals request rejected: PPG recording active")
            return false
        }
        if (sensorSyncManager.isRunning) {
            AppLogger.d(TAG, "Home vitals request ignored: synchronization already running")
            return true
        }
        return sensorSyncManager.start().also { started ->
            if (started) {
                AppLogger.i(TAG, "Home vitals synchronization started")
            } else {
                AppLogger.w(TAG, "Home vitals synchronization was not started")
            }
        }
    }

    /**
     * Always returns true; the argument to cancel is true only when Bluetooth is available and the
     * device is connected, false if either check fails.
     */
    fun stopHomeVitals(): Boolean {
        sensorSyncManager.cancel(
            isBluetoothAvailable() && isDeviceConnected(),
        )
        AppLogger.i(TAG, "Home vitals synchronization stopped")
        return true
    }

    /**
     * Unlike requestHomeVitals, an already-running sync gives false here, and Bluetooth,
     * connection and setup readiness are not checked.
     */
    fun canStartBackgroundSync(): Boolean {
        if (isPpgRecording()) {
            AppLogger.d(TAG, "Background sensor sync skipped during active PPG recording")
            return false
        }
        if (sensorSyncManager.isRunning) {
            AppLogger.d(TAG, "Background sensor synchronization already running")
            return false
        }
        return true
    }

    fun startBackgroundSync(): Boolean {
        return sensorSyncManager.start().also { started ->
            if (!started) {
                AppLogger.w(TAG, "Background sensor synchronization was not started")
            }
        }
    }

    fun isRunning(): Boolean = sensorSyncManager.isRunning

    fun cancel(tryToStopDevice: Boolean = true) {
        sensorSyncManager.cancel(tryToStopDevice)
    }

    companion object {
        private const val TAG = "H2O SensorSyncCoordinator"
    }
}

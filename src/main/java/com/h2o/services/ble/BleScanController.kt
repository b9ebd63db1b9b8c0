/*
 * Wraps a scan transport so that every scan it starts is stopped again after scanTimeoutMs, using
 * injected scheduling and transport functions. start asks the transport to begin and, on success,
 * sets the scanning flag and posts one stop runnable. The flag is cleared by a manual stop, by
 * that runnable when it fires, or by destroy. Both stop and destroy cancel the pending runnable,
 * but destroy does not call the stop transport.
 */
package com.h2o.services.ble

import com.h2o.logging.AppLogger

class BleScanController(
    private val postDelayed: (Runnable, Long) -> Unit,
    private val removeCallbacks: (Runnable) -> Unit,
    private val startScanTransport: (Set<String>) -> Boolean,
    private val stopScanTransport: () -> Boolean,
    private val scanTimeoutMs: Long
) {

    /**
     * Fires after the timeout; it returns early if stop already cleared the flag, and the finally
     * block clears the flag even when the transport throws.
     */
    private val stopScanRunnable = Runnable {
        if (!scanning) return@Runnable
        try {
            stopScanTransport()
        } catch (e: Exception) {
            AppLogger.w(TAG, "BLE scan timeout stop ignored", e)
        } finally {
            scanning = false
        }
        AppLogger.i(TAG, "BLE scan stopped after timeout")
    }

    private var scanning: Boolean = false

    fun start(deviceNames: Array<String>): Boolean {
        if (scanning) {
            AppLogger.d(TAG, "BLE scan start skipped: already active")
            // The timeout posted by the first start still applies; a repeat start does not extend
            // it.
            return true
        }
        // Drops any leftover timeout so that at most one is pending at a time.
        removeCallbacks(stopScanRunnable)
        try {
            val started = startScanTransport(deviceNames.toSet())
            if (!started) {
                scanning = false
                return false
            }
            scanning = true
            postDelayed(stopScanRunnable, scanTimeoutMs)
            AppLogger.i(TAG, "BLE scan started")
            return true
        } catch (e: Exception) {
            scanning = false
            // Covers the case where postDelayed throws after the flag was set, so no stray timeout
            // is left behind.
            removeCallbacks(stopScanRunnable)
            throw e
        }
    }

    fun stop(): Boolean {
        removeCallbacks(stopScanRunnable)
        if (!scanning) {
            AppLogger.d(TAG, "BLE scan stop skipped: not active")
            return true
        }
        stopScanTransport()
        scanning = false
        AppLogger.i(TAG, "BLE scan stopped")
        return true
    }

    fun isScanning(): Boolean = scanning

    fun destroy() {
        removeCallbacks(stopScanRunnable)
        scanning = false
    }

    companion object {
        private const val TAG = "H2O BleScanController"
    }
}

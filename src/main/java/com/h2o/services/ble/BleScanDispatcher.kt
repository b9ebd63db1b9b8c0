/*
 * Holds at most one scan observer under a lock and forwards scan results to it. dispatch reads the
 * observer under the lock but calls it outside the lock, so a callback can still run just after
 * clear. A false return means there is no observer or the callback threw and was logged.
 */
package com.h2o.services.ble

import com.h2o.data.DeviceScanData
import com.h2o.logging.AppLogger

class BleScanDispatcher {
    private val lock = Any()
    private var observer: BleScanObserver? = null

    fun attach(value: BleScanObserver) {
        synchronized(lock) {
            observer = value
        }
    }

    fun clear(value: BleScanObserver): Boolean {
        synchronized(lock) {
            // This is an identity check, so an old observer clearing itself cannot detach a newer
            // one that was attached since.
            if (observer !== value) return false
            observer = null
            return true
        }
    }

    fun dispatch(device: DeviceScanData): Boolean {
        val target = synchronized(lock) { observer } ?: return false

        return try {
            target.onDeviceScanResult(device)
            true
        } catch (e: Exception) {
            AppLogger.e(TAG, "BLE scan observer callback failed", e)
            false
        }
    }

    companion object {
        private const val TAG = "H2O BleScanDispatcher"
    }
}

/*
 * Holds a single replaceable observer behind a lock and forwards raw notification bytes to it.
 */
package com.h2o.services.ble

import com.h2o.logging.AppLogger

/**
 * Delivers raw BLE diagnostic bytes to the currently attached verbose observer.
 */
class BleRawDiagnosticDispatcher {
    private val lock = Any()
    private var observer: BleRawDiagnosticObserver? = null

    fun attach(value: BleRawDiagnosticObserver) {
        synchronized(lock) { observer = value }
    }

    /**
     * A null argument clears any observer. A different observer leaves the current one attached.
     * The result is true only if an observer was removed.
     */
    fun clear(value: BleRawDiagnosticObserver? = null): Boolean = synchronized(lock) {
        if (value == null || observer === value) {
            val hadObserver = observer != null
            observer = null
            hadObserver
        } else {
            false
        }
    }

    fun dispatch(bytes: ByteArray) {
        // The observer is read under the lock but called outside it, so a slow observer does not
        // block attach or clear; its exceptions are logged, not rethrown.
        val currentObserver = synchronized(lock) { observer } ?: return
        try {
            currentObserver.onRawNotificationReceived(bytes)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Raw diagnostic observer failed", e)
        }
    }

    fun clearAll() { clear() }

    private companion object {
        const val TAG = "H2O BleRawDiagnosticDispatcher"
    }
}

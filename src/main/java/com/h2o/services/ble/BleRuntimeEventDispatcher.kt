/*
 * Holds at most one BleRuntimeEventListener under a lock and delivers events to it, either on the
 * caller's thread or through the injected postToMain.
 */
package com.h2o.services.ble

import com.h2o.logging.AppLogger

class BleRuntimeEventDispatcher(
    private val postToMain: (() -> Unit) -> Unit
) {
    companion object {
        private const val TAG = "H2O BleRuntimeEventDispatcher"
    }

    private val lock = Any()
    private var listener: BleRuntimeEventListener? = null

    fun attach(value: BleRuntimeEventListener) {
        synchronized(lock) {
            listener = value
        }
    }

    /**
     * A specific listener is cleared only if it is the current one by reference, so an older owner
     * cannot detach a newer one; the result is true only when a listener was actually removed.
     */
    fun clear(value: BleRuntimeEventListener? = null): Boolean {
        synchronized(lock) {
            if (value == null || listener === value) {
                val cleared = listener != null
                listener = null
                return cleared
            }
            return false
        }
    }

    fun dispatch(eventName: String, block: (BleRuntimeEventListener) -> Unit) {
        // The listener is read under the lock but invoked outside it, and callback exceptions are
        // logged rather than rethrown.
        val target = synchronized(lock) { listener } ?: return
        try {
            block(target)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Runtime event callback failed: event=$eventName", e)
        }
    }

    fun dispatchOnMain(eventName: String, block: (BleRuntimeEventListener) -> Unit) {
        // The listener is looked up when the posted block runs, not when this is called.
        postToMain { dispatch(eventName, block) }
    }

    fun clearAll() {
        clear(null)
    }
}

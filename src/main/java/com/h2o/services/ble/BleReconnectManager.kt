/*
 * Runs a timed BLE reconnect loop on the main-thread Handler. start arms a repeating runnable that
 * asks the listener to try the stored MAC on each tick, unless an earlier attempt is still open.
 * An attempt stays open until the owner calls markAttemptFinished or the per-attempt timeout
 * clears it, so attempts never overlap. markConnected, cancel and the overall deadline all end the
 * cycle through finishReconnect, which resets the shared state and removes both pending runnables.
 */
package com.h2o.services.ble

import android.os.Handler
import android.os.Looper
import com.h2o.logging.AppLogger

/**
 * The defaults give one hour overall, a 10 s gap between ticks and 8 s per attempt.
 */
class BleReconnectManager(
    private val reconnectTimeoutMs: Long = 60 * 60 * 1000L,
    private val retryDelayMs: Long = 10_000L,
    private val attemptTimeoutMs: Long = 8_000L,
    private val listener: Listener
) {

    interface Listener {
        fun onReconnectAttempt(mac: String)
        fun onReconnectTimeout()
    }

    companion object {
        private const val TAG = "H2O BleReconnectManager"
    }

    /**
     * Both runnables run on the main thread; the volatile flags make writes from other threads
     * visible to them.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var currentMac: String? = null
    private var reconnectStartedAt: Long = 0L

    @Volatile
    private var reconnectActive = false

    @Volatile
    private var attemptInProgress = false

    fun start(mac: String, source: String) {
        if (mac.isBlank()) {
            AppLogger.e(TAG, "Reconnect start rejected: MAC is empty")
            return
        }

        // The MAC is stored even when a cycle is already active, so a later start with a new MAC
        // redirects the next attempts without resetting the deadline.
        currentMac = mac

        if (reconnectActive) {
            AppLogger.d(TAG, "Reconnect cycle already active: source=$source")
            return
        }

        reconnectActive = true
        attemptInProgress = false
        reconnectStartedAt = System.currentTimeMillis()

        AppLogger.i(TAG, "BLE reconnect cycle started: source=$source")

        // Removing first keeps at most one pending copy of the loop, and post runs the first tick
        // at once rather than after retryDelayMs.
        handler.removeCallbacks(reconnectRunnable)
        handler.post(reconnectRunnable)
    }

    fun markAttemptFinished() {
        attemptInProgress = false
        handler.removeCallbacks(attemptTimeoutRunnable)
    }

    fun markConnected() {
        if (reconnectActive) {
            AppLogger.i(TAG, "BLE reconnect completed successfully")
        }
        finishReconnect()
    }

    fun cancel(reason: String) {
        if (reconnectActive) {
            AppLogger.i(TAG, "BLE reconnect cancelled: reason=$reason")
        }
        finishReconnect()
    }

    fun isReconnecting(): Boolean {
        return reconnectActive
    }

    /**
     * With the defaults, an attempt that hangs from t=0 is cleared at 8 s, so the tick at 10 s can
     * start a fresh attempt.
     */
    private val attemptTimeoutRunnable = Runnable {
        if (reconnectActive && attemptInProgress) {
            attemptInProgress = false
            AppLogger.w(TAG, "BLE reconnect attempt timed out; allowing next attempt")
        }
    }

    private val reconnectRunnable = object : Runnable {
        override fun run() {
            if (!reconnectActive) return

            val mac = currentMac
            if (mac.isNullOrBlank()) {
                AppLogger.e(TAG, "Reconnect cancelled: MAC is unavailable")
                cancel("missing_mac")
                return
            }

            // Elapsed time counts from start; with the one-hour default, the first tick at or
            // after 3,600,000 ms ends the cycle.
            val elapsed = System.currentTimeMillis() - reconnectStartedAt
            if (elapsed >= reconnectTimeoutMs) {
                AppLogger.e(
                    TAG,
                    "BLE reconnect timeout reached: elapsed=${elapsed}ms, timeout=${reconnectTimeoutMs}ms"
                )
                // State is reset before the callback, so isReconnecting already returns false
                // inside onReconnectTimeout, and the return skips the repost.
                finishReconnect()
                listener.onReconnectTimeout()
                return
            }

            if (!attemptInProgress) {
                attemptInProgress = true
                AppLogger.i(TAG, "Starting BLE reconnect attempt: elapsed=${elapsed}ms")
                listener.onReconnectAttempt(mac)

                handler.removeCallbacks(attemptTimeoutRunnable)
                handler.postDelayed(attemptTimeoutRunnable, attemptTimeoutMs)
            } else {
                AppLogger.d(TAG, "Reconnect attempt skipped: previous attempt still active")
            }

            // The loop reschedules itself on every active tick; only finishReconnect stops it.
            handler.postDelayed(this, retryDelayMs)
        }
    }

    private fun finishReconnect() {
        reconnectActive = false
        attemptInProgress = false
        reconnectStartedAt = 0L
        currentMac = null

        handler.removeCallbacks(reconnectRunnable)
        handler.removeCallbacks(attemptTimeoutRunnable)
    }
}

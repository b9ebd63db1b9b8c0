/*
 * Asks the BLE device for its battery level and reports the level, or null while it is unknown,
 * through onBatteryDisplayChanged. scheduleRequest drops all pending handler work and posts
 * request after a 500 ms delay. request sends through the client from serviceProvider and arms a 5
 * s timeout. onBatteryReceived cancels that timeout and shows the level. The requestInProgress
 * flag and the main-looper handler are shared by all of these, and posted work runs on the main
 * thread.
 */
package com.h2o.activities.logs

import android.os.Handler
import android.os.Looper
import com.h2o.logging.AppLogger
import com.h2o.services.ble.BleServiceState
import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.services.ble.BleVitalsClient

class LogsBatteryController(
    private val serviceProvider: () -> BleVitalsClient?,
    private val onBatteryDisplayChanged: (Int?) -> Unit,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var requestInProgress = false

    /**
     * Does nothing if a reply already arrived; otherwise it releases the flag so a later request
     * can go out, and blanks the display.
     */
    private val timeoutRunnable = Runnable {
        if (!requestInProgress) return@Runnable
        requestInProgress = false
        AppLogger.w(TAG, "Battery request timed out")
        onBatteryDisplayChanged(null)
    }

    fun scheduleRequest(state: BleServiceState?) {
        cancelScheduledRequest()
        if (!canRequest(state)) return
        // The lambda captures this state snapshot, so request rechecks that snapshot after 500 ms,
        // not a newer one.
        handler.postDelayed({ request(state) }, REQUEST_DELAY_MS)
    }

    fun request(state: BleServiceState?) {
        if (requestInProgress || !canRequest(state)) return
        val client = serviceProvider()
        if (client == null) {
            AppLogger.w(TAG, "Battery request skipped: service unavailable")
            onBatteryDisplayChanged(null)
            return
        }
        // The flag is set before sending, so any call made while waiting returns early; the
        // display stays blank until a reply.
        requestInProgress = true
        onBatteryDisplayChanged(null)
        // If the client refuses the send, no timeout is armed and the flag is released at once.
        if (!client.requestBattery()) {
            requestInProgress = false
            onBatteryDisplayChanged(null)
            return
        }

        // Removing the old timeout first keeps only one pending, counted from this send.
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, REQUEST_TIMEOUT_MS)
        AppLogger.d(TAG, "Battery request delegated to service")
    }

    /**
     * No check of requestInProgress here, so an unrequested level is also shown.
     */
    fun onBatteryReceived(batteryLevel: Int) {
        handler.removeCallbacks(timeoutRunnable)
        requestInProgress = false
        AppLogger.i(TAG, "Battery level received: $batteryLevel%")
        onBatteryDisplayChanged(batteryLevel)
    }

    fun reset(clearDisplay: Boolean) {
        requestInProgress = false
        // Drops every pending callback on this handler, so both a scheduled request and the
        // timeout are cancelled.
        handler.removeCallbacksAndMessages(null)
        if (clearDisplay) {
            onBatteryDisplayChanged(null)
        }
    }

    fun destroy() {
        requestInProgress = false
        handler.removeCallbacksAndMessages(null)
    }

    private fun cancelScheduledRequest() {
        // Also clears the flag, so a new schedule replaces a request still awaiting its reply; a
        // late reply is still shown by onBatteryReceived.
        handler.removeCallbacksAndMessages(null)
        requestInProgress = false
    }

    private fun canRequest(state: BleServiceState?): Boolean {
        return state != null &&
            state.connected &&
            !state.reconnecting &&
            !state.recording &&
            state.setupState == BleSetupCoordinator.State.READY
    }

    companion object {
        private const val TAG = "H2O LogsBatteryController"
        private const val REQUEST_DELAY_MS = 500L
        private const val REQUEST_TIMEOUT_MS = 5000L
    }
}

/*
 * Runs device setup as a state machine: startInitialSetup stops scanning and connects, onConnected
 * opens the notification descriptor, a successful onDescriptorWrite saves the device and posts the
 * date-time command, and onDateTimeSynchronized schedules the bound-state command whose return
 * ends in READY. A generation counter advances on each new run, on cancel and on a disconnect
 * after READY; every posted step and the timeout carry the generation they were created under and
 * do nothing once it has moved on. Reaching READY or FAILED clears all pending handler work,
 * including the timeout. A reconnect with no selected device stops after notifications are
 * enabled.
 */
package com.h2o.services.ble

import android.os.Handler
import android.os.Looper
import com.h2o.data.DeviceScanData
import com.h2o.logging.AppLogger

/**
 * Sequences BLE device setup: connect, enable notifications, synchronize time and set the bound state.
 */
class BleSetupCoordinator(
    private val listener: Listener,
    private val commandLogger: BleCommandLogger,
    private val setupTimeoutMs: Long = 10_000L,
    private val boundStateDelayMs: Long = 500L,
) {
    /**
     * IDLE, READY and FAILED are resting states from which a new setup may start; the other five
     * count as active setup and are the only ones the timeout can fail.
     */
    enum class State {
        IDLE,
        CONNECTING,
        DISCOVERING_SERVICES,
        ENABLING_NOTIFICATIONS,
        SYNCING_DATE_TIME,
        SETTING_BOUND_STATE,
        READY,
        FAILED,
    }

    /**
     * onSetupStateChanged is invoked on every setState call, including ones that keep the same
     * state, so each new message reaches the listener.
     */
    interface Listener {
        fun isDeviceConnected(): Boolean

        fun isReconnecting(): Boolean

        fun stopScan()

        fun connect(mac: String)

        fun openDescriptor()

        fun setDateTime()

        fun setBoundStateNoConfirm()

        fun saveSelectedDevice(device: DeviceScanData)

        fun onSetupStateChanged(state: State, message: String?)
    }

    /**
     * Runs the date-time, bound-state and timeout steps; removeCallbacksAndMessages(null) clears
     * every one of them at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set only by startInitialSetup and cleared on READY, FAILED or cancel; onDescriptorWrite uses
     * its presence to choose between continuing full setup and finishing a reconnect.
     */
    private var selectedDevice: DeviceScanData? = null

    @Volatile
    var state: State = State.IDLE
        private set

    /**
     * Stale-callback token: a run started under generation 3 that is then cancelled (generation 4)
     * ignores its pending sendBoundState(3).
     */
    @Volatile
    private var generation = 0L

    fun startInitialSetup(device: DeviceScanData): Boolean {
        val currentState = state
        // A rejected request still re-reports the current state with a message, so the listener
        // learns why nothing started.
        if (currentState != State.IDLE && currentState != State.READY && currentState != State.FAILED) {
            AppLogger.w(TAG, "Initial BLE setup ignored: state=$currentState")
            notifyState(currentState, "Setup already in progress")
            return false
        }
        selectedDevice = device
        generation += 1L
        val expectedGeneration = generation
        setState(State.CONNECTING, "Connecting to ${device.deviceName}")
        // Scheduled before connecting, so a connect that never calls back still ends in FAILED
        // after setupTimeoutMs (10 000 ms by default).
        scheduleTimeout(expectedGeneration)
        return try {
            listener.stopScan()
            listener.connect(device.deviceMac)
            true
        } catch (e: Exception) {
            fail(expectedGeneration, "Unable to start BLE connection", e)
            false
        }
    }

    fun onConnected(setupAfterReconnect: Boolean) {
        val currentState = state
        val setupWasActive = isSetupActive()
        // A connection outside setup only starts setup when the caller asks for setup after
        // reconnect.
        if (!setupWasActive && !setupAfterReconnect) {
            return
        }
        // An active setup past CONNECTING treats a further connection callback as a duplicate.
        if (setupWasActive && currentState != State.CONNECTING) {
            AppLogger.d(TAG, "Connection callback ignored by setup: state=$currentState")
            return
        }
        // Setup started by a reconnect from a resting state gets its own generation and timeout;
        // an initial setup keeps the timeout from startInitialSetup.
        if (!setupWasActive) {
            generation += 1L
        }
        val expectedGeneration = generation
        if (!setupWasActive) {
            scheduleTimeout(expectedGeneration)
        }
        startDescriptorSetup(expectedGeneration)
    }

    /**
     * Disconnecting while READY returns to IDLE under a new generation, while IDLE or FAILED
     * nothing changes, and during setup the run fails.
     */
    fun onDisconnected() {
        if (!isSetupActive()) {
            if (state == State.READY) {
                generation += 1L
                selectedDevice = null
                setState(State.IDLE, "BLE disconnected")
            }
            return
        }
        fail(generation, "BLE disconnected during setup", null)
    }

    fun onConnectionFailed() {
        if (!isSetupActive()) {
            return
        }
        fail(generation, "BLE connection failed", null)
    }

    fun onDescriptorWrite(success: Boolean): Boolean {
        // Returns true when setup consumed the callback, whether it advanced or failed, and false
        // when setup was not waiting for a descriptor write.
        if (state != State.ENABLING_NOTIFICATIONS && state != State.DISCOVERING_SERVICES) {
            AppLogger.d(TAG, "Descriptor callback ignored by setup: state=$state, success=$success")
            return false
        }
        val expectedGeneration = generation
        if (!success) {
            fail(expectedGeneration, "BLE descriptor write failed", null)
            return true
        }
        val device = selectedDevice
        if (device == null) {
            complete(expectedGeneration, "Reconnect notifications enabled")
            return true
        }
        listener.stopScan()
        listener.saveSelectedDevice(device)
        setState(State.SYNCING_DATE_TIME, "Synchronizing device time")
        // Posting runs the date-time command as a separate main-looper message after this callback
        // returns; sendDateTime rechecks generation and state first.
        handler.post { sendDateTime(expectedGeneration) }
        return true
    }

    fun onDateTimeSynchronized(): Boolean {
        if (state != State.SYNCING_DATE_TIME) {
            return false
        }
        val expectedGeneration = generation
        setState(State.SETTING_BOUND_STATE, "Setting bound state")
        // The bound-state command waits boundStateDelayMs (500 ms by default) and is likewise
        // skipped if the run was replaced or its state changed.
        handler.postDelayed({ sendBoundState(expectedGeneration) }, boundStateDelayMs)
        return true
    }

    /**
     * Only an active setup is cancelled; resting states are left untouched.
     */
    fun cancel(reason: String) {
        if (!isSetupActive()) {
            return
        }
        generation += 1L
        handler.removeCallbacksAndMessages(null)
        selectedDevice = null
        AppLogger.i(TAG, "BLE setup cancelled: reason=$reason")
        setState(State.IDLE, reason)
    }

    private fun startDescriptorSetup(expectedGeneration: Long) {
        // The link may have dropped since connecting, in which case the step is skipped and the
        // timeout ends the run.
        if (expectedGeneration != generation || !listener.isDeviceConnected()) {
            return
        }
        setState(State.DISCOVERING_SERVICES, "Discovering GATT services")
        try {
            commandLogger.log("OPEN_NOTIFICATION_DESCRIPTOR")
            listener.openDescriptor()
            setState(State.ENABLING_NOTIFICATIONS, "Enabling notifications")
        } catch (e: Exception) {
            fail(expectedGeneration, "Unable to enable notifications", e)
        }
    }

    private fun sendDateTime(expectedGeneration: Long) {
        if (expectedGeneration != generation || state != State.SYNCING_DATE_TIME) {
            return
        }
        try {
            commandLogger.log("SET_DATE_TIME")
            listener.setDateTime()
        } catch (e: Exception) {
            fail(expectedGeneration, "Unable to synchronize device time", e)
        }
    }

    private fun sendBoundState(expectedGeneration: Long) {
        if (expectedGeneration != generation || state != State.SETTING_BOUND_STATE) {
            return
        }
        // Needs a live link that is not reconnecting; otherwise the run fails instead of waiting.
        if (!listener.isDeviceConnected() || listener.isReconnecting()) {
            fail(expectedGeneration, "Bound-state skipped: BLE unavailable", null)
            return
        }
        try {
            commandLogger.log("SET_BOUND_STATE_NO_CONFIRM")
            listener.setBoundStateNoConfirm()
            // READY follows as soon as setBoundStateNoConfirm returns; no device acknowledgement
            // is awaited.
            complete(expectedGeneration, "BLE setup ready")
        } catch (e: Exception) {
            fail(expectedGeneration, "Unable to set bound state", e)
        }
    }

    private fun complete(expectedGeneration: Long, message: String) {
        if (expectedGeneration != generation) {
            return
        }
        handler.removeCallbacksAndMessages(null)
        selectedDevice = null
        setState(State.READY, message)
    }

    /**
     * Like complete, a call carrying a stale generation is a no-op, so a late failure cannot
     * overwrite the state of a newer run.
     */
    private fun fail(expectedGeneration: Long, message: String, error: Exception?) {
        if (expectedGeneration != generation) {
            return
        }
        handler.removeCallbacksAndMessages(null)
        selectedDevice = null
        if (error == null) {
            AppLogger.w(TAG, message)
        } else {
            AppLogger.e(TAG, message, error)
        }
        setState(State.FAILED, message)
    }

    private fun scheduleTimeout(expectedGeneration: Long) {
        // Clearing first leaves at most one pending timeout; the check inside also skips runs that
        // already reached a resting state.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            if (expectedGeneration == generation && isSetupActive()) {
                fail(expectedGeneration, "BLE setup timed out", null)
            }
        }, setupTimeoutMs)
    }

    /**
     * The when lists every State without an else, so a new State value will not compile until it
     * is placed here.
     */
    private fun isSetupActive(): Boolean = when (state) {
        State.CONNECTING,
        State.DISCOVERING_SERVICES,
        State.ENABLING_NOTIFICATIONS,
        State.SYNCING_DATE_TIME,
        State.SETTING_BOUND_STATE,
        -> true
        State.IDLE,
        State.READY,
        State.FAILED,
        -> false
    }

    /**
     * Same-state calls still notify the listener so message updates reach it, but only real
     * transitions are logged.
     */
    private fun setState(newState: State, message: String?) {
        if (state == newState) {
            notifyState(newState, message)
            return
        }
        val previous = state
        state = newState
        AppLogger.i(TAG, "BLE setup state changed: $previous -> $newState, message=${message ?: "none"}")
        notifyState(newState, message)
    }

    private fun notifyState(state: State, message: String?) {
        listener.onSetupStateChanged(state, message)
    }

    companion object {
        private const val TAG = "H2O BleSetupCoordinator"
    }
}

/*
 * Holds the latest BleServiceState and fans it out to registered observers. publish drops a
 * snapshot equal to the current one, stores the new one, copies the observer set under
 * observerLock and hands a single callback to postToMain that notifies each copied observer in
 * turn. addObserver also schedules a replay of the current snapshot to the new observer alone. An
 * exception thrown by one observer is logged and does not stop delivery to the others.
 */
package com.h2o.services.ble

import com.h2o.logging.AppLogger
import com.h2o.services.ppg.PpgRecoveryCoordinator
import java.util.Locale

/**
 * Tracks the latest BLE/PPG state and delivers snapshots to observers through [postToMain].
 */
class BleServiceStatePublisher(
    private val postToMain: (() -> Unit) -> Unit,
    initialState: BleServiceState = BleServiceState(
        adapterAvailable = true,
        connected = false,
        setupState = BleSetupCoordinator.State.IDLE,
        reconnecting = false,
        recording = false,
        recoveryState = PpgRecoveryCoordinator.State.STOPPED,
        effectivePpgRate = 0.0,
        deviceMac = null,
        batteryLevel = null,
        lastError = null,
    ),
) {
    /**
     * Insertion order makes notifications follow registration order; adding the same observer
     * twice keeps a single entry.
     */
    private val observers = LinkedHashSet<BleStateObserver>()
    private val observerLock = Any()
    /**
     * Volatile so a snapshot stored by publish on one thread is seen by currentState and
     * addObserver on others; only the observer set is guarded by observerLock.
     */
    @Volatile
    private var latestState = initialState

    fun currentState(): BleServiceState = latestState

    fun addObserver(observer: BleStateObserver, observerName: String) {
        val added = synchronized(observerLock) {
            observers.add(observer)
        }
        AppLogger.i(TAG, "BLE state observer added: observer=$observerName, added=$added, count=${observerCount()}")
        // Captured before posting, so the replay carries the snapshot current at registration even
        // if publish replaces it before the callback runs; the replay is sent even when added is
        // false.
        val stateSnapshot = latestState
        postToMain {
            AppLogger.d(TAG, "BLE state immediate replay: observer=$observerName, state=${summarizeBleState(stateSnapshot)}")
            notifyObserver(observer, stateSnapshot)
        }
    }

    fun removeObserver(observer: BleStateObserver, observerName: String) {
        val removed = synchronized(observerLock) {
            observers.remove(observer)
        }
        AppLogger.i(TAG, "BLE state observer removed: observer=$observerName, removed=$removed, count=${observerCount()}")
    }

    fun observerCount(): Int = synchronized(observerLock) {
        observers.size
    }

    fun publish(reason: String, newState: BleServiceState) {
        val previous = latestState
        // Data-class equality compares all ten fields, so republishing identical values logs
        // nothing and notifies nobody.
        if (newState == previous) {
            return
        }
        latestState = newState
        AppLogger.i(
            TAG,
            "BLE service state changed: reason=$reason, from=${summarizeBleState(previous)}, to=${summarizeBleState(newState)}",
        )
        // Observers may add or remove themselves during callbacks without touching the set being
        // iterated; one removed after this copy can still receive this notification.
        val observersCopy = synchronized(observerLock) {
            observers.toList()
        }
        if (observersCopy.isEmpty()) {
            return
        }
        postToMain {
            observersCopy.forEach { observer ->
                notifyObserver(observer, newState)
            }
        }
    }

    private fun notifyObserver(observer: BleStateObserver, state: BleServiceState) {
        try {
            observer.onBleStateChanged(state)
        } catch (e: Exception) {
            AppLogger.e(TAG, "BLE state observer callback failed: observer=${observer.javaClass.simpleName}", e)
        }
    }

    /**
     * Formatting with Locale.US keeps a dot as the decimal separator, e.g. a rate of 12.345 logs
     * as "12.3" on any device locale.
     */
    private fun summarizeBleState(state: BleServiceState): String =
        "adapter=${state.adapterAvailable}, connected=${state.connected}, setup=${state.setupState}, " +
            "reconnecting=${state.reconnecting}, recording=${state.recording}, recovery=${state.recoveryState}, " +
            "rate=${String.format(Locale.US, "%.1f", state.effectivePpgRate)}, " +
            "mac=${state.deviceMac ?: "none"}, battery=${state.batteryLevel ?: "none"}, " +
            "lastError=${state.lastError ?: "none"}"

    companion object {
        private const val TAG = "H2O BleServiceStatePublisher"
    }
}

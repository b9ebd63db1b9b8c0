/*
 * Holds the single current connection snapshot and turns BLE lifecycle events into new snapshots.
 * Each event method passes a copy-transform to update. Update normalizes the result, swaps it in
 * with compare-and-set, retries if another thread changed it first, and then notifies a copy of
 * the observer set on the calling thread. Observers live in a separately locked set, and
 * registration can replay the current snapshot.
 */
package com.h2o.services.ble.state

import com.h2o.services.ble.BleSetupCoordinator
import java.util.concurrent.atomic.AtomicReference

/**
 * Central authority for connection-related state.
 *
 * Rules:
 *  - Observers are notified only after a state transition is committed.
 *  - Mutations are applied with compare-and-set on an atomic snapshot reference.
 *  - Snapshot normalization guarantees invariants at write time.
 */
class ConnectionStateStore(
    initialSnapshot: ConnectionSnapshot = ConnectionSnapshot()
) {

    /**
     * Normalized on construction, so even the initial snapshot meets the invariants.
     */
    private val current = AtomicReference(normalize(initialSnapshot))
    /**
     * Insertion-ordered: observers are notified in registration order, and adding one twice keeps
     * a single entry.
     */
    private val observers = linkedSetOf<Observer>()
    private val observerLock = Any()

    fun snapshot(): ConnectionSnapshot = current.get()

    fun addObserver(observer: Observer, replay: Boolean = true) {
        synchronized(observerLock) {
            observers += observer
        }
        // Replay runs outside the lock on the caller's thread, delivering whatever snapshot is
        // current at that moment.
        if (replay) {
            observer.onConnectionStateChanged(snapshot())
        }
    }

    fun removeObserver(observer: Observer) {
        synchronized(observerLock) {
            observers -= observer
        }
    }

    /**
     * A null mac keeps the previously recorded device, and readiness must be reported again
     * through onDescriptorConfigured.
     */
    fun onConnecting(mac: String? = null) = update { snapshot ->
        snapshot.copy(
            status = ConnectionStatus.CONNECTING,
            descriptorReady = false,
            connectedDeviceMac = mac ?: snapshot.connectedDeviceMac
        )
    }

    /**
     * Entering CONNECTED clears suppression, the pending reconnect target and the last error.
     * descriptorReady stays false until onDescriptorConfigured reports success.
     */
    fun onConnected(mac: String? = null) = update { snapshot ->
        snapshot.copy(
            status = ConnectionStatus.CONNECTED,
            descriptorReady = false,
            reconnectSuppressed = false,
            connectedDeviceMac = mac ?: snapshot.connectedDeviceMac,
            pendingReconnectMac = null,
            lastConnectionError = null
        )
    }

    /**
     * Unlike onConnectionFailed, this also returns setup to IDLE. A null error keeps the earlier
     * message rather than clearing it.
     */
    fun onDisconnected(error: String? = null) = update { snapshot ->
        snapshot.copy(
            status = ConnectionStatus.DISCONNECTED,
            descriptorReady = false,
            setupState = BleSetupCoordinator.State.IDLE,
            lastConnectionError = error ?: snapshot.lastConnectionError
        )
    }

    fun onConnectionFailed(error: String) = update { snapshot ->
        snapshot.copy(
            status = ConnectionStatus.DISCONNECTED,
            descriptorReady = false,
            lastConnectionError = error
        )
    }

    /**
     * Readiness requires status CONNECTED at the time of the call, so success reported while
     * CONNECTING still leaves descriptorReady false.
     */
    fun onDescriptorConfigured(success: Boolean, error: String? = null) = update { snapshot ->
        snapshot.copy(
            descriptorReady = success && snapshot.isConnected,
            lastConnectionError = error ?: snapshot.lastConnectionError
        )
    }

    fun onSetupChanged(state: BleSetupCoordinator.State, error: String?) = update { snapshot ->
        snapshot.copy(
            setupState = state,
            lastConnectionError = error ?: snapshot.lastConnectionError
        )
    }

    fun onReconnectStarted(mac: String?) = update { snapshot ->
        snapshot.copy(
            status = ConnectionStatus.RECONNECTING,
            descriptorReady = false,
            reconnectSuppressed = false,
            pendingReconnectMac = mac
        )
    }

    /**
     * Because isConnected reads status, a snapshot still in RECONNECTING ends as DISCONNECTED;
     * only one already moved to CONNECTED stays CONNECTED.
     */
    fun onReconnectFinished() = update { snapshot ->
        snapshot.copy(
            status = if (snapshot.isConnected) ConnectionStatus.CONNECTED else ConnectionStatus.DISCONNECTED,
            pendingReconnectMac = null
        )
    }

    fun setReconnectSuppressed(suppressed: Boolean) = update { snapshot ->
        snapshot.copy(reconnectSuppressed = suppressed)
    }

    fun setPendingReconnectMac(mac: String?) = update { snapshot ->
        snapshot.copy(pendingReconnectMac = mac)
    }

    fun onBluetoothAvailabilityChanged(available: Boolean) = update { snapshot ->
        if (available) {
            snapshot.copy(
                bluetoothAvailable = true,
                descriptorReady = false
            )
        } else {
            // Resets the same fields that normalize forces while Bluetooth is unavailable.
            snapshot.copy(
                bluetoothAvailable = false,
                status = ConnectionStatus.DISCONNECTED,
                descriptorReady = false,
                setupState = BleSetupCoordinator.State.IDLE,
                pendingReconnectMac = null
            )
        }
    }

    fun clearError() = update { snapshot ->
        snapshot.copy(lastConnectionError = null)
    }

    fun setError(error: String) = update { snapshot ->
        snapshot.copy(lastConnectionError = error)
    }

    /**
     * The transform may run several times when another thread wins the compare-and-set, so it
     * should derive its result only from its argument.
     */
    private fun update(transform: (ConnectionSnapshot) -> ConnectionSnapshot) {
        while (true) {
            val previous = current.get()
            val updated = normalize(transform(previous))
            // Uses data-class equality, so a transform that changes nothing neither writes nor
            // notifies; calling clearError twice notifies only once.
            if (updated == previous) return
            if (current.compareAndSet(previous, updated)) {
                // Copying under the lock and calling outside it lets callbacks add or remove
                // observers. Notifications from racing updates may arrive in either order.
                val observersSnapshot = synchronized(observerLock) { observers.toList() }
                observersSnapshot.forEach { it.onConnectionStateChanged(updated) }
                return
            }
        }
    }

    /**
     * Enforces cross-field invariants: everything resets while Bluetooth is unavailable,
     * and descriptorReady can only be true while connected.
     */
    private fun normalize(snapshot: ConnectionSnapshot): ConnectionSnapshot {
        // This overrides any transform while Bluetooth is off. For example, onConnected(mac)
        // yields DISCONNECTED, yet it still records the mac and clears the error.
        if (!snapshot.bluetoothAvailable) {
            return snapshot.copy(
                status = ConnectionStatus.DISCONNECTED,
                descriptorReady = false,
                setupState = BleSetupCoordinator.State.IDLE,
                pendingReconnectMac = null
            )
        }
        if (!snapshot.isConnected && snapshot.descriptorReady) {
            return snapshot.copy(descriptorReady = false)
        }
        return snapshot
    }

    /**
     * Invoked synchronously on the thread that changed the state or added the observer.
     */
    fun interface Observer {
        fun onConnectionStateChanged(snapshot: ConnectionSnapshot)
    }
}

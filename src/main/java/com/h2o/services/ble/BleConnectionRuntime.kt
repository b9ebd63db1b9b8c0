/*
 * Routes BLE connection lifecycle events to three collaborators (reconnect tracking,
 * connection-state records and the setup flow) and answers state queries by delegating to them.
 * Each event method calls them in a fixed order; for example, onDisconnected finishes the
 * reconnect attempt, then notifies setup, then records the disconnect. The runtime holds no state
 * of its own, so any consistency between the three depends on these call orders. Single-purpose
 * methods such as cancelReconnect or cancelSetup reach only one collaborator.
 */
package com.h2o.services.ble

import com.h2o.data.DeviceScanData

/**
 * Coordinates BLE reconnect, connection state and setup transitions.
 */
class BleConnectionRuntime(
    private val reconnect: ReconnectOperations,
    private val connectionState: ConnectionStateOperations,
    private val setup: SetupOperations,
) {
    fun setupState(): BleSetupCoordinator.State = setup.state()

    fun startInitialSetup(device: DeviceScanData): Boolean = setup.startInitialSetup(device)

    fun isReconnecting(): Boolean = connectionState.isReconnecting()

    /**
     * Connection state records the MAC first, and then setup learns whether this connection
     * follows a reconnect.
     */
    fun onConnected(setupAfterReconnect: Boolean, mac: String?) {
        connectionState.markConnected(mac)
        setup.onConnected(setupAfterReconnect)
    }

    fun onDisconnected() {
        reconnect.markAttemptFinished()
        setup.onDisconnected()
        connectionState.markDisconnected()
    }

    fun onConnectionFailed() {
        reconnect.markAttemptFinished()
        setup.onConnectionFailed()
        connectionState.markConnectionFailed("BLE connection attempt failed")
    }

    /**
     * Connection state always records the write outcome, with error text only on failure. The
     * reconnect tracker is marked connected only when setup reports readiness and the write
     * succeeded, so success=false never marks it. The caller gets setup's verdict unchanged.
     */
    fun onDescriptorWrite(success: Boolean): Boolean {
        connectionState.markDescriptorConfigured(
            success = success,
            error = if (success) null else "BLE descriptor write failed",
        )
        val readyForDateTimeSync = setup.onDescriptorWrite(success)
        if (readyForDateTimeSync && success) reconnect.markConnected()
        return readyForDateTimeSync
    }

    fun onDateTimeSynchronized(): Boolean = setup.onDateTimeSynchronized()

    /**
     * State switches to reconnecting for this MAC before the reconnect operation is started.
     */
    fun startReconnect(mac: String, source: String) {
        connectionState.markReconnecting(mac)
        reconnect.start(mac, source)
    }

    fun cancelReconnect(reason: String) = reconnect.cancel(reason)

    fun markReconnectAttemptFinished() = reconnect.markAttemptFinished()

    fun cancelSetup(reason: String) = setup.cancel(reason)

    fun markDisconnected() = connectionState.markDisconnected()

    fun setSuppressReconnect(suppress: Boolean) = connectionState.setSuppressReconnect(suppress)

    interface ReconnectOperations {
        fun start(mac: String, source: String)
        fun cancel(reason: String)
        fun markConnected()
        fun markAttemptFinished()
    }

    interface ConnectionStateOperations {
        fun isReconnecting(): Boolean
        fun markConnected(mac: String?)
        fun markDescriptorConfigured(success: Boolean, error: String?)
        fun markDisconnected()
        fun markConnectionFailed(error: String)
        fun markReconnecting(mac: String)
        fun setSuppressReconnect(suppress: Boolean)
    }

    interface SetupOperations {
        fun state(): BleSetupCoordinator.State
        fun startInitialSetup(device: DeviceScanData): Boolean
        fun onConnected(setupAfterReconnect: Boolean)
        fun onDescriptorWrite(success: Boolean): Boolean
        fun onDateTimeSynchronized(): Boolean
        fun onDisconnected()
        fun onConnectionFailed()
        fun cancel(reason: String)
    }
}

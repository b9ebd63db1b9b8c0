/*
 * Builds a BleConnectionRuntime from three parts: a new BleReconnectManager, the shared
 * ConnectionStateStore and a new BleSetupCoordinator, each wrapped in the runtime's matching
 * operations interface. Config timings go to the reconnect manager and the setup coordinator.
 * Providers answer status questions on demand, and Callbacks carry events out to the caller. The
 * setup listener turns gateway calls that return false into IllegalStateException through check.
 * Each create call makes a fresh manager and coordinator, while every runtime it returns uses the
 * same state store.
 */
package com.h2o.services.ble

import com.h2o.data.DeviceScanData
import com.h2o.services.ble.api.BleGateway
import com.h2o.services.ble.state.ConnectionStateStore
import java.util.Calendar

/**
 * Creates the reconnect, connection-state and setup operations used by the BLE runtime.
 *
 * Lambdas provide access to Android and application resources.
 */
class BleConnectionRuntimeFactory(
    private val connectionTransport: BleConnectionTransport,
    private val gateway: BleGateway,
    private val commandLogger: BleCommandLogger,
    private val connectionState: ConnectionStateStore,
    private val providers: Providers,
    private val callbacks: Callbacks,
    private val config: Config = Config()
) {
    /**
     * Status lambdas are called each time the setup listener is asked, so every answer reflects
     * the state at that moment rather than a cached value.
     */
    data class Providers(
        val isBluetoothAvailable: () -> Boolean,
        val isDeviceConnected: () -> Boolean,
        val isReconnecting: () -> Boolean
    )

    /**
     * Each lambda receives the listener events unchanged, with the same arguments.
     */
    data class Callbacks(
        val onReconnectAttempt: (String) -> Unit,
        val onReconnectTimeout: () -> Unit,
        val stopScan: () -> Unit,
        val saveSelectedDevice: (DeviceScanData) -> Unit,
        val onSetupStateChanged: (BleSetupCoordinator.State, String?) -> Unit
    )

    data class Config(
        val reconnectTimeoutMs: Long = 60_000L,
        val retryDelayMs: Long = 10_000L,
        val attemptTimeoutMs: Long = 8_000L,
        val setupTimeoutMs: Long = 10_000L,
        val boundStateDelayMs: Long = 500L
    ) {
        /**
         * require throws IllegalArgumentException when the object is built, so a bad Config never
         * reaches create; the timeouts must be positive, but the bound-state delay may be zero.
         */
        init {
            require(reconnectTimeoutMs > 0L)
            require(retryDelayMs > 0L)
            require(attemptTimeoutMs > 0L)
            require(setupTimeoutMs > 0L)
            require(boundStateDelayMs >= 0L)
        }
    }

    /**
     * The listeners are anonymous objects that capture this factory's transport, gateway,
     * providers and callbacks, so every runtime built here reports to the same places.
     */
    fun create(): BleConnectionRuntime {
        val reconnectManager = BleReconnectManager(
            reconnectTimeoutMs = config.reconnectTimeoutMs,
            retryDelayMs = config.retryDelayMs,
            attemptTimeoutMs = config.attemptTimeoutMs,
            listener = object : BleReconnectManager.Listener {
                override fun onReconnectAttempt(mac: String) {
                    callbacks.onReconnectAttempt(mac)
                }

                override fun onReconnectTimeout() {
                    callbacks.onReconnectTimeout()
                }
            }
        )
        val setupCoordinator = BleSetupCoordinator(
            listener = object : BleSetupCoordinator.Listener {
                // A device only counts as connected while Bluetooth is available.
                override fun isDeviceConnected(): Boolean =
                    providers.isBluetoothAvailable() && providers.isDeviceConnected()
                // Reads the provider, not the state store; the runtime's
                // ConnectionStateOperations.isReconnecting reads reconnectActive from the store
                // instead.
                override fun isReconnecting(): Boolean = providers.isReconnecting()

                override fun connect(mac: String) {
                    // The "initial_setup" tag is passed to the transport as the reason for this
                    // connection.
                    connectionTransport.connect(mac, "initial_setup")
                }

                override fun stopScan() = callbacks.stopScan()

                // check throws IllegalStateException with this message when enableNotifications
                // returns false, so the coordinator sees a failure as an exception, not a return
                // value.
                override fun openDescriptor() = check(gateway.enableNotifications()) {
                    "Unable to enable BLE notifications"
                }

                override fun setDateTime() {
                    // rawOffset is in milliseconds and excludes daylight saving; integer division
                    // gives whole minutes, for example 19,800,000 ms becomes 330 and -18,000,000
                    // ms becomes -300.
                    val offsetMinutes = Calendar.getInstance().timeZone.rawOffset / 60_000
                    check(
                        gateway.synchronizeDateTime(
                            timestampMillis = System.currentTimeMillis(),
                            zoneOffsetMinutes = offsetMinutes
                        )
                    ) { "Unable to synchronize BLE date and time" }
                }

                // Uses the same pattern as openDescriptor: a false result from setBoundState
                // becomes an IllegalStateException.
                override fun setBoundStateNoConfirm() = check(gateway.setBoundState()) {
                    "Unable to set BLE bound state"
                }
                override fun saveSelectedDevice(device: DeviceScanData) {
                    callbacks.saveSelectedDevice(device)
                }

                override fun onSetupStateChanged(state: BleSetupCoordinator.State, message: String?) {
                    callbacks.onSetupStateChanged(state, message)
                }
            },
            commandLogger = commandLogger,
            setupTimeoutMs = config.setupTimeoutMs,
            boundStateDelayMs = config.boundStateDelayMs
        )

        // The three adapters are passed by position, in the order reconnect, connection state,
        // setup.
        return BleConnectionRuntime(
            reconnectManager.asRuntimeOperations(),
            connectionState.asRuntimeOperations(),
            setupCoordinator.asRuntimeOperations()
        )
    }

    /**
     * Each override names the receiver with this@asRuntimeOperations because the anonymous object
     * has members with the same names; an unqualified call would resolve to the object's own
     * method and recurse.
     */
    private fun BleReconnectManager.asRuntimeOperations(): BleConnectionRuntime.ReconnectOperations =
        object : BleConnectionRuntime.ReconnectOperations {
            override fun markConnected() = this@asRuntimeOperations.markConnected()
            override fun markAttemptFinished() = this@asRuntimeOperations.markAttemptFinished()
            override fun start(mac: String, source: String) = this@asRuntimeOperations.start(mac, source)
            override fun cancel(reason: String) = this@asRuntimeOperations.cancel(reason)
        }

    private fun ConnectionStateStore.asRuntimeOperations(): BleConnectionRuntime.ConnectionStateOperations =
        object : BleConnectionRuntime.ConnectionStateOperations {
            // Reconnecting is derived from a fresh snapshot on each call, so it follows the
            // store's current reconnectActive flag.
            override fun isReconnecting(): Boolean = this@asRuntimeOperations.snapshot().reconnectActive

            override fun markConnected(mac: String?) = this@asRuntimeOperations.onConnected(mac)
            override fun markDisconnected() = this@asRuntimeOperations.onDisconnected()
            override fun markConnectionFailed(error: String) = this@asRuntimeOperations.onConnectionFailed(error)

            override fun markDescriptorConfigured(success: Boolean, error: String?) =
                this@asRuntimeOperations.onDescriptorConfigured(success, error)

            // The runtime's markReconnecting maps onto the store's onReconnectStarted with the
            // same MAC.
            override fun markReconnecting(mac: String) = this@asRuntimeOperations.onReconnectStarted(mac)

            override fun setSuppressReconnect(suppress: Boolean) =
                this@asRuntimeOperations.setReconnectSuppressed(suppress)
        }

    private fun BleSetupCoordinator.asRuntimeOperations(): BleConnectionRuntime.SetupOperations =
        object : BleConnectionRuntime.SetupOperations {
            // Reads the coordinator's state at each call instead of capturing it once.
            override fun state(): BleSetupCoordinator.State = this@asRuntimeOperations.state

            override fun startInitialSetup(device: DeviceScanData): Boolean =
                this@asRuntimeOperations.startInitialSetup(device)

            override fun onConnected(setupAfterReconnect: Boolean) =
                this@asRuntimeOperations.onConnected(setupAfterReconnect)

            override fun onDisconnected() = this@asRuntimeOperations.onDisconnected()
            override fun onConnectionFailed() = this@asRuntimeOperations.onConnectionFailed()
            // Passes back the coordinator's Boolean result unchanged for the runtime to act on.
            override fun onDescriptorWrite(success: Boolean): Boolean =
                this@asRuntimeOperations.onDescriptorWrite(success)

            override fun onDateTimeSynchronized(): Boolean =
                this@asRuntimeOperations.onDateTimeSynchronized()

            override fun cancel(reason: String) =
                this@asRuntimeOperations.cancel(reason)
        }
}

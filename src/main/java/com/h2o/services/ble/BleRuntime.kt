/*
 * Combines a gateway, connection state store, scan controller, connection transport and connection
 * runtime into one object, and each method forwards to exactly one of them. Scan calls go to the
 * scan controller, and connect and disconnect go to the transport. Setup, connection events and
 * reconnect control go to the connection runtime, while transport lifecycle calls go to the
 * gateway. Only gateway and connectionState are public; the other three are reachable only through
 * these forwards.
 */
package com.h2o.services.ble

import com.h2o.data.DeviceScanData
import com.h2o.services.ble.api.BleGateway
import com.h2o.services.ble.state.ConnectionStateStore

class BleRuntime(
    val gateway: BleGateway,
    val connectionState: ConnectionStateStore,
    private val scanController: BleScanController,
    private val connectionTransport: BleConnectionTransport,
    private val connectionRuntime: BleConnectionRuntime
) {

    fun startScan(deviceNames: Array<String>): Boolean {
        return scanController.start(deviceNames)
    }

    fun stopScan(): Boolean {
        return scanController.stop()
    }

    fun destroyScan() {
        scanController.destroy()
    }

    /**
     * includeSourceInPayload defaults to true and is passed to the transport unchanged.
     */
    fun connect(
        mac: String,
        source: String,
        includeSourceInPayload: Boolean = true
    ): Boolean {
        return connectionTransport.connect(mac, source, includeSourceInPayload)
    }

    fun disconnect(reason: String, force: Boolean): DisconnectResult {
        return connectionTransport.disconnect(reason, force)
    }

    fun setupState(): BleSetupCoordinator.State {
        return connectionRuntime.setupState()
    }

    fun startInitialSetup(device: DeviceScanData): Boolean {
        return connectionRuntime.startInitialSetup(device)
    }

    fun isReconnecting(): Boolean {
        return connectionRuntime.isReconnecting()
    }

    /**
     * mac is optional and is forwarded as null when it is omitted.
     */
    fun onConnected(setupAfterReconnect: Boolean, mac: String? = null) {
        connectionRuntime.onConnected(setupAfterReconnect, mac)
    }

    fun onDisconnected() {
        connectionRuntime.onDisconnected()
    }

    fun onConnectionFailed() {
        connectionRuntime.onConnectionFailed()
    }

    fun onDescriptorWrite(success: Boolean): Boolean {
        return connectionRuntime.onDescriptorWrite(success)
    }

    fun onDateTimeSynchronized(): Boolean {
        return connectionRuntime.onDateTimeSynchronized()
    }

    fun startReconnect(mac: String, source: String) {
        connectionRuntime.startReconnect(mac, source)
    }

    fun cancelReconnect(reason: String) {
        connectionRuntime.cancelReconnect(reason)
    }

    fun markReconnectAttemptFinished() {
        connectionRuntime.markReconnectAttemptFinished()
    }

    fun cancelSetup(reason: String) {
        connectionRuntime.cancelSetup(reason)
    }

    fun markDisconnected() {
        connectionRuntime.markDisconnected()
    }

    fun setSuppressReconnect(suppress: Boolean) {
        connectionRuntime.setSuppressReconnect(suppress)
    }

    fun initialize() {
        gateway.initialize()
    }

    /**
     * Transport lifecycle calls skip the scan controller and connection runtime entirely.
     */
    fun recreateTransport(reason: String) {
        gateway.recreateTransport(reason)
    }

    fun releaseTransport(reason: String, tryDisconnect: Boolean) {
        gateway.releaseTransport(reason, tryDisconnect)
    }

    /**
     * The listener is detached before release, so gateway events raised during teardown have no
     * target.
     */
    fun release() {
        gateway.setListener(null)
        gateway.release()
    }
}

/*
 * Each shutdown call runs the injected steps in a fixed order. Packet intake stops first, then
 * recovery, scan, monitoring, scheduled callbacks, PPG and packet runtime are torn down and vitals
 * cancelled. Reconnect is suppressed before it is cancelled, and the connection is released before
 * the BLE runtime. A throwing step stops the steps after it.
 */
package com.h2o.services.ble

internal class BleServiceShutdownCoordinator(
    private val stopPacketAccepting: () -> Unit,
    private val cancelRecovery: () -> Unit,
    private val destroyScan: () -> Unit,
    private val destroyMonitoring: () -> Unit,
    private val clearScheduledCallbacks: () -> Unit,
    private val finalizePpg: () -> Unit,
    private val shutdownPacketRuntime: () -> Unit,
    private val cancelVitals: () -> Unit,
    private val suppressReconnect: () -> Unit,
    private val cancelReconnect: () -> Unit,
    private val releaseConnection: () -> Unit,
    private val releaseBleRuntime: () -> Unit
) {
    fun shutdown() {
        stopPacketAccepting()
        cancelRecovery()
        destroyScan()
        destroyMonitoring()
        clearScheduledCallbacks()
        finalizePpg()
        shutdownPacketRuntime()
        cancelVitals()
        suppressReconnect()
        cancelReconnect()
        releaseConnection()
        releaseBleRuntime()
    }
}

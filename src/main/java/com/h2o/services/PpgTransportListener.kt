/*
 * Answers the transport controller's readiness questions from the monitoring dependencies.
 * Connection and descriptor readiness both need Bluetooth to be available. Because &&
 * short-circuits, isConnected and isDescriptorReady are never consulted when Bluetooth is
 * unavailable. Reconnecting is passed through without that gate.
 */
package com.h2o.services

import com.h2o.services.ppg.PpgTransportController

/**
 * Transport callback owned by the composition root for the PPG modules.
 */
internal class PpgTransportListener(
    private val dependencies: H2oCompositionRoot.PpgMonitoringDependencies
) : PpgTransportController.Listener {
    override fun isDeviceConnected(): Boolean =
        dependencies.isBluetoothAvailable() && dependencies.isConnected()

    override fun isDescriptorReady(): Boolean =
        dependencies.isBluetoothAvailable() && dependencies.isDescriptorReady()

    override fun isReconnecting(): Boolean = dependencies.isReconnecting()
}

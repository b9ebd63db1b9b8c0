/*
 * Keeps the optional observers and listener given at construction registered on at most one client
 * pair at a time. attach swaps in a new pair, first unregistering everything from the previous one
 * through clear. clear detaches every observer and ignores any failure.
 */
package com.h2o.services.ble

import com.h2o.services.ble.presentation.BlePresentationObserver

class BleServiceClientBindingState(
    private val observer: BleStateObserver? = null,
    private val scanObserver: BleScanObserver? = null,
    private val telemetryObserver: BlePresentationObserver? = null,
    private val runtimeEventListener: BleRuntimeEventListener? = null,
    private val rawDiagnosticObserver: BleRawDiagnosticObserver? = null
) {
    private var currentClient: BleServiceClient? = null
    private var currentRawDiagnosticClient: BleRawDiagnosticClient? = null

    fun client(): BleServiceClient? = currentClient

    fun attach(client: BleServiceClient, rawDiagnosticClient: BleRawDiagnosticClient? = null) {
        // Reattaching the same client pair does nothing, so no observer is registered twice.
        if (currentClient === client && currentRawDiagnosticClient === rawDiagnosticClient) {
            return
        }

        clear()

        currentClient = client
        currentRawDiagnosticClient = rawDiagnosticClient
        telemetryObserver?.let(client::addTelemetryObserver)
        runtimeEventListener?.let(client::setBleRuntimeEventListener)
        // The raw diagnostic observer is set only when both it and a raw diagnostic client exist.
        if (rawDiagnosticClient != null && rawDiagnosticObserver != null) {
            rawDiagnosticClient.setRawDiagnosticObserver(rawDiagnosticObserver)
        }
        scanObserver?.let(client::setBleScanObserver)
        observer?.let(client::addBleStateObserver)
    }

    fun clear() {
        // The fields are nulled before the removal calls, so the state reads as detached even if a
        // removal throws; runCatching keeps one failed removal from skipping the rest.
        val client = currentClient ?: return
        val rawDiagnosticClient = currentRawDiagnosticClient
        currentClient = null
        currentRawDiagnosticClient = null

        observer?.let { runCatching { client.removeBleStateObserver(it) } }
        scanObserver?.let { runCatching { client.clearBleScanObserver(it) } }
        telemetryObserver?.let { runCatching { client.removeTelemetryObserver(it) } }
        runtimeEventListener?.let { runCatching { client.clearBleRuntimeEventListener(it) } }
        val diagnosticObserver = rawDiagnosticObserver
        if (diagnosticObserver != null) {
            runCatching { rawDiagnosticClient?.clearRawDiagnosticObserver(diagnosticObserver) }
        }
    }
}

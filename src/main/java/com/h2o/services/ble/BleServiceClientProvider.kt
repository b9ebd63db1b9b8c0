/*
 * Supplies a BLE service client and, by default, no raw diagnostic client.
 */
package com.h2o.services.ble

interface BleServiceClientProvider {
    val client: BleServiceClient

    val rawDiagnosticClient: BleRawDiagnosticClient?
        get() = null
}

/*
 * Pulls clients out of any object that implements BleServiceClientProvider; any other object
 * yields null for both.
 */
package com.h2o.services.ble

object BleServiceClientResolver {
    fun resolve(candidate: Any): BleServiceClient? {
        return (candidate as? BleServiceClientProvider)?.client
    }

    fun resolveRawDiagnostics(candidate: Any): BleRawDiagnosticClient? {
        return (candidate as? BleServiceClientProvider)?.rawDiagnosticClient
    }
}

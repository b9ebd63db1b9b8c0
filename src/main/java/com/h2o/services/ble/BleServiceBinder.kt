/*
 * Binder carrying the service's main client and an optional raw-diagnostic client.
 */
package com.h2o.services.ble

import android.os.Binder

class BleServiceBinder(
    override val client: BleServiceClient,
    override val rawDiagnosticClient: BleRawDiagnosticClient? = null
) : Binder(), BleServiceClientProvider

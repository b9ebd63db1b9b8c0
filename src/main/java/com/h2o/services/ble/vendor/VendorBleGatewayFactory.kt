/*
 * Builds VendorBleGateway instances from the application context. Each gateway gets its own new
 * VendorEventDiagnostics, while the caller supplies the scan-teardown and PPG-recording callbacks.
 */
package com.h2o.services.ble.vendor

import android.content.Context
import com.h2o.services.ble.api.BleGateway

internal class VendorBleGatewayFactory(context: Context) {
    private val applicationContext = context.applicationContext

    fun create(
        destroyScanController: () -> Unit,
        isPpgRecording: () -> Boolean,
    ): BleGateway = VendorBleGateway(
        context = applicationContext,
        destroyScanController = destroyScanController,
        isPpgRecordingProvider = isPpgRecording,
        diagnostics = VendorEventDiagnostics(),
    )
}

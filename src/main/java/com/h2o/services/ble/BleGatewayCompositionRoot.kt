/*
 * Builds the BleGateway by passing both callbacks to a vendor factory that is created once from
 * the context.
 */
package com.h2o.services.ble

import android.content.Context
import com.h2o.services.ble.api.BleGateway
import com.h2o.services.ble.vendor.VendorBleGatewayFactory

/**
 * Creates the vendor BLE gateway.
 */
class BleGatewayCompositionRoot(context: Context) {
    private val factory = VendorBleGatewayFactory(context)

    fun createGateway(
        destroyScanController: () -> Unit,
        isPpgRecording: () -> Boolean,
    ): BleGateway = factory.create(destroyScanController, isPpgRecording)
}

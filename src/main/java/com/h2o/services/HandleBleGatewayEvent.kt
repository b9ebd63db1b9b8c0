/*
 * Forwards each received BLE event unchanged to the service's gateway event handler.
 */
package com.h2o.services

import com.h2o.services.ble.api.BleEvent

internal class HandleBleGatewayEvent(
    private val receiver: BackgroundBleService
) : (BleEvent) -> Unit {
    override fun invoke(event: BleEvent) {
        receiver.handleBleGatewayEvent(event)
    }
}

/*
 * Wraps the gateway's requestTwoMPhy call as a no-argument action that returns nothing.
 */
package com.h2o.services

import com.h2o.services.ble.api.BleGateway

internal class RequestTwoMPhyAction(
    private val gateway: BleGateway
) : () -> Unit {
    override fun invoke() {
        gateway.requestTwoMPhy()
    }
}

/*
 * Wraps the gateway's high-priority request as a no-argument action that returns nothing.
 */
package com.h2o.services

import com.h2o.services.ble.api.BleGateway

internal class RequestHighPriorityAction(
    private val gateway: BleGateway
) : () -> Unit {
    override fun invoke() {
        gateway.requestHighPriority()
    }
}

/*
 * Wraps the gateway's balanced-priority request as a no-argument action that returns nothing.
 */
package com.h2o.services

import com.h2o.services.ble.api.BleGateway

internal class RequestBalancedPriorityAction(
    private val gateway: BleGateway
) : () -> Unit {
    override fun invoke() {
        gateway.requestBalancedPriority()
    }
}

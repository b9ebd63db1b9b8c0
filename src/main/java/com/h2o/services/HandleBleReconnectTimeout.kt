/*
 * Wraps the service's reconnect-timeout handling as a no-argument callback.
 */
package com.h2o.services

internal class HandleBleReconnectTimeout(
    private val receiver: BackgroundBleService
) : () -> Unit {
    override fun invoke() {
        receiver.handleBleReconnectTimeout()
    }
}

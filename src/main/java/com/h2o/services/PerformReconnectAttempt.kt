/*
 * Passes a device address to the service to perform one reconnect attempt.
 */
package com.h2o.services

internal class PerformReconnectAttempt(
    private val receiver: BackgroundBleService
) : (String) -> Unit {
    override fun invoke(address: String) {
        receiver.performReconnectAttempt(address)
    }
}

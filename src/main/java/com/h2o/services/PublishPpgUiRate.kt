/*
 * Forwards a PPG UI rate in hertz to the service for publishing.
 */
package com.h2o.services

internal class PublishPpgUiRate(
    private val receiver: BackgroundBleService
) : (Double) -> Unit {
    override fun invoke(hz: Double) {
        receiver.publishPpgUiRate(hz)
    }
}

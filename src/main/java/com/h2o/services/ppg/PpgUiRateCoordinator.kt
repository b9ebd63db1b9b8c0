/*
 * On each tick, calculates a rate and publishes its sampleRate; when the calculation returns null,
 * nothing is published.
 */
package com.h2o.services.ppg

internal class PpgUiRateCoordinator(
    private val calculateRate: () -> PpgRateResult?,
    private val publishRate: (Double) -> Unit
) {
    fun handleTick() {
        val rateResult = calculateRate() ?: return
        publishRate(rateResult.sampleRate)
    }
}

/*
 * Adapts the service's PPG teardown step into a no-argument function value.
 */
package com.h2o.services

internal class FinalizePpgForServiceDestruction(
    private val receiver: BackgroundBleService
) : () -> Unit {
    override fun invoke() {
        receiver.finalizePpgForServiceDestruction()
    }
}

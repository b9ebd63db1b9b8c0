package com.h2o.services

private class PerformManualDisconnect(
    private val receiver: BackgroundBleService
) : (String, Boolean) -> Boolean {
    /**
     * Forwards both arguments unchanged and returns the service's result as is.
     */
    override fun invoke(address: String, cancelRetry: Boolean): Boolean {
        return receiver.performManualDisconnect(address, cancelRetry)
    }
}

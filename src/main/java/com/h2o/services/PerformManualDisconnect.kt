/*
 * Adapts the service's manual disconnect into a two-argument function that passes back the
 * service's Boolean result unchanged.
 */
package com.h2o.services

internal class PerformManualDisconnect(
    private val receiver: BackgroundBleService
) : (String, Boolean) -> Boolean {
    override fun invoke(reason: String, clearSavedDevice: Boolean): Boolean {
        return receiver.performManualDisconnect(reason, clearSavedDevice)
    }
}

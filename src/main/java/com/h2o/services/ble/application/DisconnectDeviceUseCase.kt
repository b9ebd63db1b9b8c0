/*
 * Passes disconnect requests unchanged to the facade, which runs them without any Bluetooth check.
 */
package com.h2o.services.ble.application

class DisconnectDeviceUseCase(
    private val facade: ConnectionApplicationFacade
) {
    fun invoke(reason: String, clearSavedDevice: Boolean): ApplicationActionResult<Unit> =
        facade.disconnect(reason, clearSavedDevice)
}

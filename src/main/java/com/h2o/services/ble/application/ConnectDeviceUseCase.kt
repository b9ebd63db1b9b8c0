/*
 * Passes connect requests unchanged to the facade, which makes the Bluetooth and MAC checks.
 */
package com.h2o.services.ble.application

class ConnectDeviceUseCase(
    private val facade: ConnectionApplicationFacade
) {
    fun invoke(mac: String?, source: String): ApplicationActionResult<Unit> =
        facade.connectDevice(mac, source)
}

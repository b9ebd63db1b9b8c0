/*
 * Exposes the vitals runtime's battery request as a no-argument Boolean function.
 */
package com.h2o.services

import com.h2o.services.ble.VitalsRuntime

internal class RequestBatteryFunction(
    private val runtime: VitalsRuntime
) : () -> Boolean {
    override fun invoke(): Boolean = runtime.requestBattery()
}

/*
 * Exposes the vitals runtime's stop-home-vitals call as a no-argument Boolean function.
 */
package com.h2o.services

import com.h2o.services.ble.VitalsRuntime

internal class StopHomeVitalsFunction(
    private val runtime: VitalsRuntime
) : () -> Boolean {
    override fun invoke(): Boolean = runtime.stopHomeVitals()
}

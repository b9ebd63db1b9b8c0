/*
 * Exposes the vitals runtime's home-vitals request as a no-argument Boolean function.
 */
package com.h2o.services

import com.h2o.services.ble.VitalsRuntime

internal class RequestHomeVitalsFunction(
    private val runtime: VitalsRuntime
) : () -> Boolean {
    override fun invoke(): Boolean = runtime.requestHomeVitals()
}

/*
 * Exposes the vitals runtime's background-sync permission check as a no-argument Boolean function.
 */
package com.h2o.services

import com.h2o.services.ble.VitalsRuntime

internal class CanStartBackgroundSyncFunction(
    private val runtime: VitalsRuntime
) : () -> Boolean {
    override fun invoke(): Boolean = runtime.canStartBackgroundSync()
}

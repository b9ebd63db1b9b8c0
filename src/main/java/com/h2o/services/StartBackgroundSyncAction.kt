/*
 * Wraps the vitals runtime's startBackgroundSync call as a no-argument action that returns
 * nothing.
 */
package com.h2o.services

import com.h2o.services.ble.VitalsRuntime

internal class StartBackgroundSyncAction(
    private val runtime: VitalsRuntime
) : () -> Unit {
    override fun invoke() {
        runtime.startBackgroundSync()
    }
}

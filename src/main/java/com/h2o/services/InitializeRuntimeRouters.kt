/*
 * Wraps the service's router initialization as a no-argument callable.
 */
package com.h2o.services

internal class InitializeRuntimeRouters(
    private val receiver: BackgroundBleService
) : () -> Unit {
    override fun invoke() {
        receiver.initializeRuntimeRouters()
    }
}

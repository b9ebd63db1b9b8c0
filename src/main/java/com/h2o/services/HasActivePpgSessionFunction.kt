/*
 * Exposes the PPG runtime's active-session check as a no-argument Boolean function.
 */
package com.h2o.services

import com.h2o.services.ppg.PpgRuntime

internal class HasActivePpgSessionFunction(
    private val runtime: PpgRuntime
) : () -> Boolean {
    override fun invoke(): Boolean = runtime.hasActiveSession()
}

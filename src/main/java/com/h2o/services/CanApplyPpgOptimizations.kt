/*
 * Exposes the adapter's PPG optimization check as a no-argument Boolean function.
 */
package com.h2o.services

internal class CanApplyPpgOptimizations(
    private val receiver: H2oServiceRuntimeHostAdapter
) : () -> Boolean {
    override fun invoke(): Boolean = receiver.canApplyPpgOptimizations()
}

/*
 * Lets a plain (BleEvent) -> Unit function act as a BleEventListener by handing each event to that
 * function.
 */
package com.h2o.services

import com.h2o.services.ble.api.BleEvent
import com.h2o.services.ble.api.BleEventListener
import kotlin.jvm.internal.FunctionAdapter

// Wraps a function as a BleEventListener; equality and hash follow the wrapped function.
internal class H2oServiceRuntimeBootstrapperSamBleEventListener(
    private val function: (BleEvent) -> Unit,
) : BleEventListener, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Only another FunctionAdapter listener can match. A BleEventListener that does not
        // implement FunctionAdapter is never equal to this wrapper, even if it wraps the same
        // behaviour.
        if (other is BleEventListener && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onBleEvent(event: BleEvent) {
        function(event)
    }
}

/*
 * The contract for attaching a runtime event listener and later detaching it.
 */
package com.h2o.services.ble

interface BleRuntimeEventObservationClient {

    fun setBleRuntimeEventListener(listener: BleRuntimeEventListener)

    fun clearBleRuntimeEventListener(listener: BleRuntimeEventListener): Boolean
}

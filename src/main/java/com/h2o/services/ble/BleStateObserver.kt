/*
 * Callback interface through which implementers receive BleServiceState changes.
 */
package com.h2o.services.ble

interface BleStateObserver {
    fun onBleStateChanged(state: BleServiceState)
}

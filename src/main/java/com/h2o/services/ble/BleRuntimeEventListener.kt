/*
 * Optional BLE runtime callbacks; every method defaults to a no-op.
 */
package com.h2o.services.ble

interface BleRuntimeEventListener {

    fun onPpgSampleRateChanged(sampleRateHz: Double) = Unit

    fun onDeviceReconnected() = Unit

    fun onDeviceReconnectionTimeout() = Unit
}

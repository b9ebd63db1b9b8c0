/*
 * Declares the single callback through which BleEvent values are delivered; BleGateway.setListener
 * accepts it.
 */
package com.h2o.services.ble.api

interface BleEventListener {

    fun onBleEvent(event: BleEvent)
}

/*
 * Callback that receives each BLE presentation snapshot the store publishes.
 */
package com.h2o.services.ble.presentation

interface BlePresentationObserver {
    fun onBlePresentationChanged(snapshot: BlePresentationSnapshot)
}

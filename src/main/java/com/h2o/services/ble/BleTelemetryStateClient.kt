/*
 * Exposes telemetry as a pull-style presentation snapshot, plus add and remove registration for
 * presentation observers.
 */
package com.h2o.services.ble

import com.h2o.services.ble.presentation.BlePresentationObserver
import com.h2o.services.ble.presentation.BlePresentationSnapshot

interface BleTelemetryStateClient {
    fun getTelemetrySnapshot(): BlePresentationSnapshot

    fun addTelemetryObserver(observer: BlePresentationObserver)

    fun removeTelemetryObserver(observer: BlePresentationObserver)
}

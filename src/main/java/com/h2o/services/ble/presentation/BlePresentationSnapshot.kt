/*
 * Immutable telemetry state; a null field means no reading has arrived since clearing.
 */
package com.h2o.services.ble.presentation

data class BlePresentationSnapshot(
    val heartRate: HeartRateReading? = null,
    val bodyTemperature: TemperatureReading? = null,
    val batteryPercent: Int? = null,
    val lastUpdatedAtMillis: Long? = null,
)

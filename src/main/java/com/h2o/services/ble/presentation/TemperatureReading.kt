/*
 * Parsed Celsius value, null if unparsable, plus the received text.
 */
package com.h2o.services.ble.presentation

data class TemperatureReading(
    val celsius: Double?,
    val displayText: String,
)

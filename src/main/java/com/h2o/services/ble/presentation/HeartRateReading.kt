/*
 * Parsed beats per minute, null if unparsable, plus raw text.
 */
package com.h2o.services.ble.presentation

data class HeartRateReading(
    val bpm: Int?,
    val displayText: String,
)

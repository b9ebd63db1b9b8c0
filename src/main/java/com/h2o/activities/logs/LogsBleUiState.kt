/*
 * Values the logs screen renders for the BLE device, built by LogsBleUiStateMapper.
 */
package com.h2o.activities.logs

data class LogsBleUiState(
    val actionButtonText: String,
    val actionButtonEnabled: Boolean,
    val displayedFrequencyHz: Double,
    val frequencyStatus: FrequencyStatus,
    val batteryLevel: Int?,
    val connectedDeviceName: String?,
)

/*
 * Turns a BLE service snapshot into what the logs screen shows: the button label and its enabled
 * flag, the sample rate and its grade, the battery level and the device name. A null snapshot
 * reads as disconnected, giving Connect Device, an enabled button and INACTIVE.
 */
package com.h2o.activities.logs

import com.h2o.services.ble.BleServiceState
import com.h2o.services.ble.BleSetupCoordinator

object LogsBleUiStateMapper {
    fun map(
        state: BleServiceState?,
        savedDeviceName: String? = null,
    ): LogsBleUiState {
        // Order matters: Bluetooth being off wins over everything, and reconnecting during a
        // recording reads Reconnecting... rather than Stop.
        val actionButtonText = when {
            state == null -> "Connect Device"
            !state.adapterAvailable -> "Bluetooth Off"
            state.reconnecting && state.recording -> "Reconnecting..."
            state.reconnecting -> "Connecting..."
            state.recording -> "Stop"
            state.connected && state.setupState == BleSetupCoordinator.State.READY -> "Start"
            state.connected -> "Preparing..."
            else -> "Connect Device"
        }
        // Only disabled while a connected device is still being prepared
        val actionButtonEnabled = state?.let {
            !it.adapterAvailable ||
                it.reconnecting ||
                it.recording ||
                !it.connected ||
                it.setupState == BleSetupCoordinator.State.READY
        } ?: true

        val frequencyHz = if (state?.recording == true) state.effectivePpgRate else 0.0
        // Example: recording at 60 Hz gives WARNING, at 0 Hz gives ERROR and at 100 Hz gives OK.
        val frequencyStatus = when {
            state?.recording != true -> FrequencyStatus.INACTIVE
            state.effectivePpgRate <= 0.0 -> FrequencyStatus.ERROR
            state.effectivePpgRate < 90.0 -> FrequencyStatus.WARNING
            else -> FrequencyStatus.OK
        }

        // The saved name is shown only while connected and only if it is not blank; the battery
        // level passes through unchanged.
        return LogsBleUiState(
            actionButtonText = actionButtonText,
            actionButtonEnabled = actionButtonEnabled,
            displayedFrequencyHz = frequencyHz,
            frequencyStatus = frequencyStatus,
            batteryLevel = state?.batteryLevel,
            connectedDeviceName = savedDeviceName?.takeIf { state?.connected == true && it.isNotBlank() },
        )
    }
}

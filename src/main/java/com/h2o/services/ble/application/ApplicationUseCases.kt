/*
 * Groups the four use cases for connecting, disconnecting, and starting or stopping PPG recording.
 */
package com.h2o.services.ble.application

data class ApplicationUseCases(
    val connectDevice: ConnectDeviceUseCase,
    val disconnectDevice: DisconnectDeviceUseCase,
    val startPpgRecording: StartPpgRecordingUseCase,
    val stopPpgRecording: StopPpgRecordingUseCase
)

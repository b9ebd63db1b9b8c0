package com.h2o.services.ble

/**
 * BLE command surface for logs: Home commands plus PPG recording.
 */
interface LogsBleClient : BleHomeClient, PpgRecordingClient

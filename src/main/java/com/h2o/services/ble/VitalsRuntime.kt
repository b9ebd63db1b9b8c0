/*
 * Facade that forwards battery calls to BleBatteryCoordinator and vitals or background-sync calls
 * to SensorSyncCoordinator, adding no logic or state of its own.
 */
package com.h2o.services.ble

internal class VitalsRuntime(
    private val batteryCoordinator: BleBatteryCoordinator,
    private val sensorCoordinator: SensorSyncCoordinator,
) {
    fun requestBattery(): Boolean = batteryCoordinator.requestBatteryLevel()

    fun handleBatteryResponse(value: ByteArray): Boolean =
        batteryCoordinator.handleRawResponse(value)

    fun currentBatteryLevel(): Int? = batteryCoordinator.currentBatteryLevel()

    fun requestHomeVitals(): Boolean = sensorCoordinator.requestHomeVitals()

    fun stopHomeVitals(): Boolean = sensorCoordinator.stopHomeVitals()

    fun canStartBackgroundSync(): Boolean = sensorCoordinator.canStartBackgroundSync()

    fun startBackgroundSync(): Boolean = sensorCoordinator.startBackgroundSync()

    fun isSensorSyncRunning(): Boolean = sensorCoordinator.isRunning()

    /**
     * The flag, defaulting to true, is passed straight through to SensorSyncCoordinator.cancel.
     */
    fun cancelSensorSync(tryToStopDevice: Boolean = true) {
        sensorCoordinator.cancel(tryToStopDevice)
    }
}

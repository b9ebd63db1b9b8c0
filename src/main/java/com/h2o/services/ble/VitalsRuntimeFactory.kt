/*
 * Builds a VitalsRuntime by wiring one shared BleGateway and BleCommandLogger into a new
 * SensorSyncManager and BatteryController, so each call to create yields fresh instances.
 * Connection and recording state reach both coordinators only through the Providers lambdas, which
 * are evaluated at each check rather than captured once.
 */
package com.h2o.services.ble

import com.h2o.services.battery.BatteryController
import com.h2o.services.ble.api.BleGateway
import com.h2o.services.sensor.SensorSyncManager

internal class VitalsRuntimeFactory(
    private val gateway: BleGateway,
    private val commandLogger: BleCommandLogger,
    private val providers: Providers,
    private val onBatteryLevelUpdated: (Int) -> Unit,
) {
    fun create(): VitalsRuntime {
        val sensorSyncCoordinator = SensorSyncCoordinator(
            sensorSyncManager = SensorSyncManager(gateway, commandLogger),
            isBluetoothAvailable = providers.isBluetoothAvailable,
            isDeviceConnected = providers.isDeviceConnected,
            isBleSetupReady = providers.isBleSetupReady,
            isPpgRecording = providers.isPpgRecording,
        )
        // The anonymous Listener adapts the Providers lambdas to BatteryController's interface,
        // while isPpgRecording and the level callback go to the coordinator instead.
        val batteryCoordinator = BleBatteryCoordinator(
            batteryController = BatteryController(
                bleGateway = gateway,
                listener = object : BatteryController.Listener {
                    override fun isDeviceConnected(): Boolean =
                        providers.isDeviceConnected()

                    override fun isReconnecting(): Boolean =
                        providers.isReconnecting()
                },
                commandLogger = commandLogger,
            ),
            isPpgRecording = providers.isPpgRecording,
            onBatteryLevelUpdated = onBatteryLevelUpdated,
        )
        return VitalsRuntime(batteryCoordinator, sensorSyncCoordinator)
    }

    /**
     * Groups the state queries; isReconnecting is used only by the battery listener.
     */
    data class Providers(
        val isBluetoothAvailable: () -> Boolean,
        val isDeviceConnected: () -> Boolean,
        val isBleSetupReady: () -> Boolean,
        val isReconnecting: () -> Boolean,
        val isPpgRecording: () -> Boolean,
    )
}

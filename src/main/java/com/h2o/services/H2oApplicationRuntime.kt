/*
 * Groups the BLE, vitals and PPG runtimes, their facades, the connection and presentation stores
 * and the repositories into one object, and runs its startup and teardown. Construction fails
 * unless the BLE runtime and this object hold the very same connection-state store. Shutdown
 * builds a BleServiceShutdownCoordinator from runtime method references and host-supplied
 * callbacks, runs it, then closes upload-state observation.
 */
package com.h2o.services

import com.h2o.services.ble.BleRuntime
import com.h2o.services.ble.BleServiceShutdownCoordinator
import com.h2o.services.ble.VitalsRuntime
import com.h2o.services.ble.application.ApplicationUseCases
import com.h2o.services.ble.application.ConnectionApplicationFacade
import com.h2o.services.ble.application.PpgApplicationFacade
import com.h2o.services.ble.application.VitalsApplicationFacade
import com.h2o.services.ble.presentation.BlePresentationStore
import com.h2o.services.ble.state.ConnectionStateStore
import com.h2o.services.persistence.DeviceRepository
import com.h2o.services.persistence.PpgSessionRepository
import com.h2o.services.persistence.SettingsRepository
import com.h2o.services.persistence.UploadStateRepository
import com.h2o.services.ppg.PpgMonitoringRuntime
import com.h2o.services.ppg.PpgRuntime

internal class H2oApplicationRuntime(
    val ble: BleRuntime,
    val vitals: VitalsRuntime,
    val ppgMonitoring: PpgMonitoringRuntime,
    val ppg: PpgRuntime,
    val connectionState: ConnectionStateStore,
    val connectionFacade: ConnectionApplicationFacade,
    val ppgFacade: PpgApplicationFacade,
    val vitalsFacade: VitalsApplicationFacade,
    val useCases: ApplicationUseCases,
    val presentation: BlePresentationStore,
    val deviceRepository: DeviceRepository,
    val settingsRepository: SettingsRepository,
    val ppgSessionRepository: PpgSessionRepository,
    val uploadStateRepository: UploadStateRepository
) {
    init {
        // This is an identity check (===), so two equal but separate stores still fail, and
        // construction throws IllegalArgumentException.
        require(connectionState === ble.connectionState) {
            "BLE runtime and application runtime must share ConnectionStateStore"
        }
    }

    /**
     * Only the BLE runtime is initialized here.
     */
    fun initialize() {
        ble.initialize()
    }

    /**
     * The coordinator decides when each step runs; both the recovery and reconnect cancellations
     * are tagged "service_destroyed", and reconnect suppression updates the caller's state before
     * setting the BLE flag.
     */
    fun shutdown(dependencies: ShutdownDependencies) {
        BleServiceShutdownCoordinator(
            stopPacketAccepting = ppg::stopPacketAccepting,
            cancelRecovery = { ppgMonitoring.cancelPendingRecovery("service_destroyed") },
            destroyScan = ble::destroyScan,
            destroyMonitoring = ppgMonitoring::destroy,
            clearScheduledCallbacks = dependencies.clearScheduledCallbacks,
            finalizePpg = dependencies.finalizePpg,
            shutdownPacketRuntime = ppg::shutdownPacketRuntime,
            cancelVitals = {
                vitals.cancelSensorSync(dependencies.shouldStopVitalsDevice())
            },
            suppressReconnect = {
                dependencies.suppressReconnectState()
                ble.setSuppressReconnect(true)
            },
            cancelReconnect = { ble.cancelReconnect("service_destroyed") },
            releaseConnection = dependencies.releaseConnection,
            releaseBleRuntime = ble::release
        ).shutdown()
        // This runs only after the coordinator's shutdown returns normally; if that call throws,
        // this line is skipped.
        ppg.closeUploadStateObservation()
    }

    /**
     * shouldStopVitalsDevice is evaluated when the vitals step runs, not when shutdown is called.
     */
    data class ShutdownDependencies(
        val clearScheduledCallbacks: () -> Unit,
        val finalizePpg: () -> Unit,
        val shouldStopVitalsDevice: () -> Boolean,
        val suppressReconnectState: () -> Unit,
        val releaseConnection: () -> Unit
    )
}

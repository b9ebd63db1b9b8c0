/*
 * Flattens a service's callbacks, monitors and tuning values into the nested dependency and config
 * types of H2oCompositionRoot, then asks it to build an H2oApplicationRuntime. Callers fill four
 * binding groups and a few shared pieces in Dependencies, plus a single flat Config.
 * assembleInactiveRuntime copies each value, unchanged, into the slot the composition root
 * expects, and splits Config across BLE, monitoring and optimization sections. The composition
 * root is created once per bootstrapper from the application context and reused on every assembly
 * call. Nothing is validated, started or scheduled here; the runtime the root builds is handed
 * straight back.
 */
package com.h2o.services

import android.content.Context
import com.h2o.data.DeviceScanData
import com.h2o.services.ble.BleCommandLogger
import com.h2o.services.ble.BleConnectionRuntimeFactory
import com.h2o.services.ble.BleRuntimeFactory
import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.services.ble.api.BleEvent
import com.h2o.services.ppg.PpgDeliveryMonitor
import com.h2o.services.ppg.PpgPacketIngress
import com.h2o.services.ppg.PpgRecoveryCoordinator
import com.h2o.services.ppg.PpgSampleRateMonitor
import com.h2o.services.ppg.PpgSessionDiagnosticsReporter
import com.h2o.services.ppg.PpgStreamMonitor

/**
 * Constructs the inactive BLE/PPG runtime graph from the application boundary.
 *
 * Runtime dependency wiring, callback attachment, and configuration are centralized here.
 */
internal class H2oServiceRuntimeBootstrapper(
    context: Context,
) {
    /**
     * Flat set of tuning values that assembleInactiveRuntime splits three ways. scanTimeoutMs and
     * reconnectTimeoutMs go to the BLE factory config, with the reconnect timeout nested under its
     * connection section. The restart, rate, queue and interval values go to PpgMonitoringConfig,
     * and the priority, PHY and MTU fields go to PpgBleOptimizationConfig. No field is
     * range-checked here, so a zero or negative interval reaches the runtime as given.
     */
    internal data class Config(
        val scanTimeoutMs: Long,
        val reconnectTimeoutMs: Long,
        val restartDelayMs: Long,
        val lowSampleRateThresholdHz: Double,
        val lowRateWindowsBeforeRestart: Int,
        val maxSafePpgQueueSize: Int,
        val uiRateIntervalMs: Long,
        val streamCheckIntervalMs: Long,
        val sampleRateCheckIntervalMs: Long,
        val highPriorityEnabled: Boolean,
        val twoMPhyEnabled: Boolean,
        val customMtuEnabled: Boolean,
        val targetMtu: Int,
    )

    /**
     * Callbacks shared by the BLE connection runtime and the vitals runtime. isBluetoothAvailable,
     * isDeviceConnected, isReconnecting and isPpgRecording are each passed to both consumers, so
     * one lambda answers for two parts of the runtime. postDelayed and removeCallbacks are the
     * only scheduling hooks the BLE dependencies receive here, so the caller decides which
     * scheduler delayed work runs on.
     */
    internal data class CoreBindings(
        val postDelayed: (Runnable, Long) -> Unit,
        val removeCallbacks: (Runnable) -> Unit,
        val onBleEvent: (BleEvent) -> Unit,
        val isBluetoothAvailable: () -> Boolean,
        val isDeviceConnected: () -> Boolean,
        val isReconnecting: () -> Boolean,
        val onReconnectAttempt: (String) -> Unit,
        val onReconnectTimeout: () -> Unit,
        val stopScan: () -> Unit,
        val saveSelectedDevice: (DeviceScanData) -> Unit,
        val onSetupStateChanged: (BleSetupCoordinator.State, String?) -> Unit,
        val isPpgRecording: () -> Boolean,
        val isBleSetupReady: () -> Boolean,
        val onBatteryLevelUpdated: (Int) -> Unit,
    )

    /**
     * Monitors and a recording check handed to the PPG packet runtime. Nothing here requires these
     * monitors to be the same instances as the matching fields of MonitoringBindings; the
     * bootstrapper forwards each group exactly as given.
     */
    internal data class PacketBindings(
        val isRecording: () -> Boolean,
        val streamMonitor: PpgStreamMonitor,
        val deliveryMonitor: PpgDeliveryMonitor,
        val sampleRateMonitor: PpgSampleRateMonitor,
        val uiRateMonitor: PpgSampleRateMonitor,
    )

    /**
     * State queries, counters and outcome callbacks for PPG monitoring, forwarded field for field
     * into PpgMonitoringDependencies. It carries its own isBluetoothAvailable and isReconnecting
     * rather than reusing those in CoreBindings, so a caller may supply different lambdas for
     * monitoring than for the BLE connection. The snapshot, queue size and dropped-packet count
     * are read through functions, so each read sees whatever the supplier returns at call time.
     */
    internal data class MonitoringBindings(
        val isRecording: () -> Boolean,
        val isConnected: () -> Boolean,
        val isDescriptorReady: () -> Boolean,
        val isBluetoothAvailable: () -> Boolean,
        val isReconnecting: () -> Boolean,
        val ingressSnapshot: () -> PpgPacketIngress.Snapshot,
        val queueSize: () -> Int,
        val droppedQueuePackets: () -> Long,
        val resetIngressAcceptedTiming: () -> Unit,
        val publishUiRate: (Double) -> Unit,
        val onRecoveryStateChanged: (PpgRecoveryCoordinator.State) -> Unit,
        val onTransportRestarted: (PpgRecoveryCoordinator.RestartReason) -> Unit,
        val onConnectionRecoveryRequired: (PpgRecoveryCoordinator.ConnectionRecoveryReason) -> Unit,
        val streamMonitor: PpgStreamMonitor,
        val sampleRateMonitor: PpgSampleRateMonitor,
        val uiRateMonitor: PpgSampleRateMonitor,
        val deliveryMonitor: PpgDeliveryMonitor,
    )

    /**
     * Hooks for the PPG runtime: mostly side effects such as cancelling sync, clearing reconnect
     * suppression and publishing rate or recording events, plus diagnostics reporting. Like
     * MonitoringBindings, it takes its own isDeviceConnected and isReconnecting instead of those
     * in CoreBindings.
     */
    internal data class PpgBindings(
        val isDeviceConnected: () -> Boolean,
        val isReconnecting: () -> Boolean,
        val cancelSensorSync: () -> Unit,
        val clearReconnectSuppression: () -> Unit,
        val resetPublishedRate: () -> Unit,
        val publishZeroRate: () -> Unit,
        val publishRecordingStarted: () -> Unit,
        val publishRecordingStopped: () -> Unit,
        val cancelBluetoothOffTimeout: () -> Unit,
        val reportDiagnostics: (PpgSessionDiagnosticsReporter.Snapshot) -> Unit,
    )

    /**
     * Top-level bundle for assembleInactiveRuntime. commandLogger is forwarded twice, once inside
     * the BLE dependencies and once at the application level, so both receive the same logger
     * instance. disconnect takes a reason and whether to also clear the saved device, and returns
     * a Boolean. It is passed through unchanged, along with canApplyPpgOptimizations.
     */
    internal data class Dependencies(
        val core: CoreBindings,
        val packet: PacketBindings,
        val monitoring: MonitoringBindings,
        val ppg: PpgBindings,
        val commandLogger: BleCommandLogger,
        val canApplyPpgOptimizations: () -> Boolean,
        val disconnect: (reason: String, clearSavedDevice: Boolean) -> Boolean,
    )

    /**
     * Built once from the application context rather than the passed one, so the context kept here
     * is the application's, not whatever shorter-lived context the caller held. Every
     * assembleInactiveRuntime call on this bootstrapper goes through this same root.
     */
    private val compositionRoot = H2oCompositionRoot(context.applicationContext)

    /**
     * Maps the caller's groups onto the composition root's nested types and returns its result
     * without calling anything on it. Only onBleEvent is transformed, by wrapping it in
     * H2oServiceRuntimeBootstrapperSamBleEventListener; every other value is copied as is. For
     * example, a Config with customMtuEnabled = false and targetMtu = 247 reaches
     * PpgBleOptimizationConfig with exactly those two values. The connection providers are built
     * from the core lambdas, not the monitoring ones.
     */
    fun assembleInactiveRuntime(
        dependencies: Dependencies,
        config: Config,
    ): H2oApplicationRuntime =
        compositionRoot.createApplicationRuntime(
            dependencies = H2oCompositionRoot.ApplicationRuntimeDependencies(
                core = H2oCompositionRoot.CoreRuntimeDependencies(
                    ble = H2oCompositionRoot.BleRuntimeDependencies(
                        postDelayed = dependencies.core.postDelayed,
                        removeCallbacks = dependencies.core.removeCallbacks,
                        eventListener = H2oServiceRuntimeBootstrapperSamBleEventListener(dependencies.core.onBleEvent),
                        commandLogger = dependencies.commandLogger,
                        connectionProviders = BleConnectionRuntimeFactory.Providers(
                            isBluetoothAvailable = dependencies.core.isBluetoothAvailable,
                            isDeviceConnected = dependencies.core.isDeviceConnected,
                            isReconnecting = dependencies.core.isReconnecting,
                        ),
                        connectionCallbacks = BleConnectionRuntimeFactory.Callbacks(
                            onReconnectAttempt = dependencies.core.onReconnectAttempt,
                            onReconnectTimeout = dependencies.core.onReconnectTimeout,
                            stopScan = dependencies.core.stopScan,
                            saveSelectedDevice = dependencies.core.saveSelectedDevice,
                            onSetupStateChanged = dependencies.core.onSetupStateChanged,
                        ),
                        isPpgRecording = dependencies.core.isPpgRecording,
                    ),
                    vitals = H2oCompositionRoot.VitalsRuntimeDependencies(
                        isBluetoothAvailable = dependencies.core.isBluetoothAvailable,
                        isDeviceConnected = dependencies.core.isDeviceConnected,
                        isBleSetupReady = dependencies.core.isBleSetupReady,
                        isReconnecting = dependencies.core.isReconnecting,
                        isPpgRecording = dependencies.core.isPpgRecording,
                        onBatteryLevelUpdated = dependencies.core.onBatteryLevelUpdated,
                    ),
                ),
                packet = H2oCompositionRoot.PpgPacketRuntimeDependencies(
                    isRecording = dependencies.packet.isRecording,
                    streamMonitor = dependencies.packet.streamMonitor,
                    deliveryMonitor = dependencies.packet.deliveryMonitor,
                    sampleRateMonitor = dependencies.packet.sampleRateMonitor,
                    uiRateMonitor = dependencies.packet.uiRateMonitor,
                ),
                monitoring = H2oCompositionRoot.PpgMonitoringDependencies(
                    isRecording = dependencies.monitoring.isRecording,
                    isConnected = dependencies.monitoring.isConnected,
                    isDescriptorReady = dependencies.monitoring.isDescriptorReady,
                    isBluetoothAvailable = dependencies.monitoring.isBluetoothAvailable,
                    isReconnecting = dependencies.monitoring.isReconnecting,
                    ingressSnapshot = dependencies.monitoring.ingressSnapshot,
                    queueSize = dependencies.monitoring.queueSize,
                    droppedQueuePackets = dependencies.monitoring.droppedQueuePackets,
                    resetIngressAcceptedTiming = dependencies.monitoring.resetIngressAcceptedTiming,
                    publishUiRate = dependencies.monitoring.publishUiRate,
                    onRecoveryStateChanged = dependencies.monitoring.onRecoveryStateChanged,
                    onTransportRestarted = dependencies.monitoring.onTransportRestarted,
                    onConnectionRecoveryRequired = dependencies.monitoring.onConnectionRecoveryRequired,
                    streamMonitor = dependencies.monitoring.streamMonitor,
                    sampleRateMonitor = dependencies.monitoring.sampleRateMonitor,
                    uiRateMonitor = dependencies.monitoring.uiRateMonitor,
                    deliveryMonitor = dependencies.monitoring.deliveryMonitor,
                ),
                ppg = H2oCompositionRoot.PpgRuntimeDependencies(
                    isDeviceConnected = dependencies.ppg.isDeviceConnected,
                    isReconnecting = dependencies.ppg.isReconnecting,
                    cancelSensorSync = dependencies.ppg.cancelSensorSync,
                    clearReconnectSuppression = dependencies.ppg.clearReconnectSuppression,
                    resetPublishedRate = dependencies.ppg.resetPublishedRate,
                    publishZeroRate = dependencies.ppg.publishZeroRate,
                    publishRecordingStarted = dependencies.ppg.publishRecordingStarted,
                    publishRecordingStopped = dependencies.ppg.publishRecordingStopped,
                    cancelBluetoothOffTimeout = dependencies.ppg.cancelBluetoothOffTimeout,
                    reportDiagnostics = dependencies.ppg.reportDiagnostics,
                ),
                commandLogger = dependencies.commandLogger,
                canApplyPpgOptimizations = dependencies.canApplyPpgOptimizations,
                disconnect = dependencies.disconnect,
            ),
            config = H2oCompositionRoot.ApplicationRuntimeConfig(
                ble = BleRuntimeFactory.Config(
                    scanTimeoutMs = config.scanTimeoutMs,
                    connection = BleConnectionRuntimeFactory.Config(
                        reconnectTimeoutMs = config.reconnectTimeoutMs,
                    ),
                ),
                monitoring = H2oCompositionRoot.PpgMonitoringConfig(
                    restartDelayMs = config.restartDelayMs,
                    lowSampleRateThresholdHz = config.lowSampleRateThresholdHz,
                    lowRateWindowsBeforeRestart = config.lowRateWindowsBeforeRestart,
                    maxSafePpgQueueSize = config.maxSafePpgQueueSize,
                    uiRateIntervalMs = config.uiRateIntervalMs,
                    streamCheckIntervalMs = config.streamCheckIntervalMs,
                    sampleRateCheckIntervalMs = config.sampleRateCheckIntervalMs,
                ),
                optimization = H2oCompositionRoot.PpgBleOptimizationConfig(
                    highPriorityEnabled = config.highPriorityEnabled,
                    twoMPhyEnabled = config.twoMPhyEnabled,
                    customMtuEnabled = config.customMtuEnabled,
                    targetMtu = config.targetMtu,
                ),
            ),
        )
}

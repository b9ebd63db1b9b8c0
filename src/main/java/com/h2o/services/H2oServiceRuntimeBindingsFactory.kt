/*
 * Builds the dependency set that `H2oServiceRuntimeBootstrapper` needs. It combines callbacks
 * taken from a host adapter, PPG monitor objects and functions supplied at run time, and three
 * values held by this factory. `create(host, runtime)` fills the four binding groups (core,
 * packet, monitoring and PPG) through the `create*Bindings` helpers. It then passes them to
 * `create(bindings)`, which adds the logger, the optimization check and the disconnect function
 * from the constructor. The factory keeps no mutable state, so each call builds new binding
 * objects around whatever instances it is given.
 */
package com.h2o.services

import com.h2o.data.DeviceScanData
import com.h2o.services.ble.BleCommandLogger
import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.services.ble.api.BleEvent
import com.h2o.services.ppg.PpgDeliveryMonitor
import com.h2o.services.ppg.PpgPacketIngress
import com.h2o.services.ppg.PpgRecoveryCoordinator
import com.h2o.services.ppg.PpgSampleRateMonitor
import com.h2o.services.ppg.PpgSessionDiagnosticsReporter
import com.h2o.services.ppg.PpgStreamMonitor

/**
 * The three constructor values appear only in `create(bindings)`, so every `Dependencies` this
 * factory makes shares the same logger and functions. `canApplyPpgOptimizations` and `disconnect`
 * are functions rather than values. They are evaluated whenever the bootstrapper calls them, not
 * when the dependencies are built.
 */
internal class H2oServiceRuntimeBindingsFactory(
    private val commandLogger: BleCommandLogger,
    private val canApplyPpgOptimizations: () -> Boolean,
    private val disconnect: (String, Boolean) -> Boolean
) {
    /**
     * Groups the four binding objects so a caller can build them separately, or replace one of
     * them, and still finish through `create(bindings)`. It is a data class, so two `Bindings` are
     * equal when all four groups are equal.
     */
    data class Bindings(
        val core: H2oServiceRuntimeBootstrapper.CoreBindings,
        val packet: H2oServiceRuntimeBootstrapper.PacketBindings,
        val monitoring: H2oServiceRuntimeBootstrapper.MonitoringBindings,
        val ppg: H2oServiceRuntimeBootstrapper.PpgBindings
    )

    /**
     * Holds the run-time pieces that do not come from the host adapter. `create(host, runtime)`
     * passes the same four monitor instances to both the packet and the monitoring bindings. Those
     * two groups therefore share one monitor state, not separate copies. `sampleRateMonitor` and
     * `uiRateMonitor` have the same type, so only the parameter name tells them apart.
     */
    data class RuntimeDependencies(
        val streamMonitor: PpgStreamMonitor,
        val deliveryMonitor: PpgDeliveryMonitor,
        val sampleRateMonitor: PpgSampleRateMonitor,
        val uiRateMonitor: PpgSampleRateMonitor,
        val stopScan: () -> Unit,
        val cancelSensorSync: () -> Unit,
        val clearReconnectSuppression: () -> Unit,
        val cancelBluetoothOffTimeout: () -> Unit,
        val reportDiagnostics: (PpgSessionDiagnosticsReporter.Snapshot) -> Unit
    )

    /**
     * Each `host::` argument is a bound reference to this `host` instance. The bootstrapper calls
     * into the host when it invokes a binding, so checks such as `isConnected` read the current
     * state and not a value captured during construction. Some host methods fill more than one
     * slot. `isPpgRecordingAvailable` serves as the core `isPpgRecording` and as `isRecording` in
     * the packet and monitoring groups. `isConnected` and `isReconnectActive` each appear in three
     * groups. Changing one of these host methods changes every group that uses it. The monitoring
     * check `isDescriptorReady` is taken from `host::isPpgMonitoringReady`.
     */
    fun create(
        host: H2oServiceRuntimeHostAdapter,
        runtime: RuntimeDependencies
    ): H2oServiceRuntimeBootstrapper.Dependencies = create(
        Bindings(
            core = createCoreBindings(
                postDelayed = host::schedule,
                removeCallbacks = host::cancel,
                onBleEvent = host::onBleEvent,
                isBluetoothAvailable = host::isBluetoothReady,
                isDeviceConnected = host::isConnected,
                isReconnecting = host::isReconnectActive,
                onReconnectAttempt = host::onReconnectAttempt,
                onReconnectTimeout = host::onReconnectTimeout,
                stopScan = runtime.stopScan,
                saveSelectedDevice = host::saveDevice,
                onSetupStateChanged = host::onSetupStateChanged,
                isPpgRecording = host::isPpgRecordingAvailable,
                isBleSetupReady = host::isSetupReady,
                onBatteryLevelUpdated = host::onBatteryLevelUpdated
            ),
            packet = createPacketBindings(
                isRecording = host::isPpgRecordingAvailable,
                streamMonitor = runtime.streamMonitor,
                deliveryMonitor = runtime.deliveryMonitor,
                sampleRateMonitor = runtime.sampleRateMonitor,
                uiRateMonitor = runtime.uiRateMonitor
            ),
            monitoring = createMonitoringBindings(
                isRecording = host::isPpgRecordingAvailable,
                isConnected = host::isConnected,
                isDescriptorReady = host::isPpgMonitoringReady,
                isBluetoothAvailable = host::isBluetoothReady,
                isReconnecting = host::isReconnectActive,
                ingressSnapshot = host::ingressSnapshot,
                queueSize = host::packetQueueSize,
                droppedQueuePackets = host::droppedPacketCount,
                resetIngressAcceptedTiming = host::resetAcceptedTiming,
                publishUiRate = host::publishPpgRate,
                onRecoveryStateChanged = host::onRecoveryStateChanged,
                onTransportRestarted = host::onTransportRestarted,
                onConnectionRecoveryRequired = host::onConnectionRecoveryRequired,
                streamMonitor = runtime.streamMonitor,
                sampleRateMonitor = runtime.sampleRateMonitor,
                uiRateMonitor = runtime.uiRateMonitor,
                deliveryMonitor = runtime.deliveryMonitor
            ),
            ppg = createPpgBindings(
                isDeviceConnected = host::isConnected,
                isReconnecting = host::isReconnectActive,
                cancelSensorSync = runtime.cancelSensorSync,
                clearReconnectSuppression = runtime.clearReconnectSuppression,
                resetPublishedRate = host::resetPpgRate,
                publishZeroRate = host::publishPpgZeroRate,
                publishRecordingStarted = host::onRecordingStarted,
                publishRecordingStopped = host::onRecordingStopped,
                cancelBluetoothOffTimeout = runtime.cancelBluetoothOffTimeout,
                reportDiagnostics = runtime.reportDiagnostics
            )
        )
    )

    /**
     * Copies each argument unchanged into `CoreBindings`. Several parameters have the same
     * function type, for example the four `() -> Boolean` checks. Passing them by name, as this
     * body does, is the only thing that stops two checks from being swapped without a compile
     * error.
     */
    fun createCoreBindings(
        postDelayed: (Runnable, Long) -> Unit,
        removeCallbacks: (Runnable) -> Unit,
        onBleEvent: (BleEvent) -> Unit,
        isBluetoothAvailable: () -> Boolean,
        isDeviceConnected: () -> Boolean,
        isReconnecting: () -> Boolean,
        onReconnectAttempt: (String) -> Unit,
        onReconnectTimeout: () -> Unit,
        stopScan: () -> Unit,
        saveSelectedDevice: (DeviceScanData) -> Unit,
        onSetupStateChanged: (BleSetupCoordinator.State, String?) -> Unit,
        isPpgRecording: () -> Boolean,
        isBleSetupReady: () -> Boolean,
        onBatteryLevelUpdated: (Int) -> Unit
    ): H2oServiceRuntimeBootstrapper.CoreBindings = H2oServiceRuntimeBootstrapper.CoreBindings(
        postDelayed = postDelayed,
        removeCallbacks = removeCallbacks,
        onBleEvent = onBleEvent,
        isBluetoothAvailable = isBluetoothAvailable,
        isDeviceConnected = isDeviceConnected,
        isReconnecting = isReconnecting,
        onReconnectAttempt = onReconnectAttempt,
        onReconnectTimeout = onReconnectTimeout,
        stopScan = stopScan,
        saveSelectedDevice = saveSelectedDevice,
        onSetupStateChanged = onSetupStateChanged,
        isPpgRecording = isPpgRecording,
        isBleSetupReady = isBleSetupReady,
        onBatteryLevelUpdated = onBatteryLevelUpdated
    )

    /**
     * Wraps the recording check and the four monitors into `PacketBindings` without changing them.
     * `sampleRateMonitor` and `uiRateMonitor` are both `PpgSampleRateMonitor`, so swapping them
     * would still compile. Keep these arguments named.
     */
    fun createPacketBindings(
        isRecording: () -> Boolean,
        streamMonitor: PpgStreamMonitor,
        deliveryMonitor: PpgDeliveryMonitor,
        sampleRateMonitor: PpgSampleRateMonitor,
        uiRateMonitor: PpgSampleRateMonitor
    ): H2oServiceRuntimeBootstrapper.PacketBindings = H2oServiceRuntimeBootstrapper.PacketBindings(
        isRecording = isRecording,
        streamMonitor = streamMonitor,
        deliveryMonitor = deliveryMonitor,
        sampleRateMonitor = sampleRateMonitor,
        uiRateMonitor = uiRateMonitor
    )

    /**
     * Passes every argument straight into `MonitoringBindings`. Like the packet group, it receives
     * the shared monitor instances. It also receives read-only views of ingress and queue state
     * (`ingressSnapshot`, `queueSize`, `droppedQueuePackets`) and the recovery callbacks, which
     * report state changes, transport restarts and required connection recovery. There are five
     * `() -> Boolean` checks here, so the argument names are what keep them in their correct
     * slots.
     */
    fun createMonitoringBindings(
        isRecording: () -> Boolean,
        isConnected: () -> Boolean,
        isDescriptorReady: () -> Boolean,
        isBluetoothAvailable: () -> Boolean,
        isReconnecting: () -> Boolean,
        ingressSnapshot: () -> PpgPacketIngress.Snapshot,
        queueSize: () -> Int,
        droppedQueuePackets: () -> Long,
        resetIngressAcceptedTiming: () -> Unit,
        publishUiRate: (Double) -> Unit,
        onRecoveryStateChanged: (PpgRecoveryCoordinator.State) -> Unit,
        onTransportRestarted: (PpgRecoveryCoordinator.RestartReason) -> Unit,
        onConnectionRecoveryRequired: (PpgRecoveryCoordinator.ConnectionRecoveryReason) -> Unit,
        streamMonitor: PpgStreamMonitor,
        sampleRateMonitor: PpgSampleRateMonitor,
        uiRateMonitor: PpgSampleRateMonitor,
        deliveryMonitor: PpgDeliveryMonitor
    ): H2oServiceRuntimeBootstrapper.MonitoringBindings = H2oServiceRuntimeBootstrapper.MonitoringBindings(
        isRecording = isRecording,
        isConnected = isConnected,
        isDescriptorReady = isDescriptorReady,
        isBluetoothAvailable = isBluetoothAvailable,
        isReconnecting = isReconnecting,
        ingressSnapshot = ingressSnapshot,
        queueSize = queueSize,
        droppedQueuePackets = droppedQueuePackets,
        resetIngressAcceptedTiming = resetIngressAcceptedTiming,
        publishUiRate = publishUiRate,
        onRecoveryStateChanged = onRecoveryStateChanged,
        onTransportRestarted = onTransportRestarted,
        onConnectionRecoveryRequired = onConnectionRecoveryRequired,
        streamMonitor = streamMonitor,
        sampleRateMonitor = sampleRateMonitor,
        uiRateMonitor = uiRateMonitor,
        deliveryMonitor = deliveryMonitor
    )

    /**
     * Copies the PPG session callbacks into `PpgBindings` without changing them. These include
     * starting and stopping recording, resetting the published rate or publishing a zero rate, and
     * reporting diagnostics. `cancelSensorSync`, `clearReconnectSuppression`,
     * `cancelBluetoothOffTimeout` and `reportDiagnostics` come from `RuntimeDependencies` when
     * called through `create(host, runtime)`. The rest are host methods.
     */
    fun createPpgBindings(
        isDeviceConnected: () -> Boolean,
        isReconnecting: () -> Boolean,
        cancelSensorSync: () -> Unit,
        clearReconnectSuppression: () -> Unit,
        resetPublishedRate: () -> Unit,
        publishZeroRate: () -> Unit,
        publishRecordingStarted: () -> Unit,
        publishRecordingStopped: () -> Unit,
        cancelBluetoothOffTimeout: () -> Unit,
        reportDiagnostics: (PpgSessionDiagnosticsReporter.Snapshot) -> Unit
    ): H2oServiceRuntimeBootstrapper.PpgBindings = H2oServiceRuntimeBootstrapper.PpgBindings(
        isDeviceConnected = isDeviceConnected,
        isReconnecting = isReconnecting,
        cancelSensorSync = cancelSensorSync,
        clearReconnectSuppression = clearReconnectSuppression,
        resetPublishedRate = resetPublishedRate,
        publishZeroRate = publishZeroRate,
        publishRecordingStarted = publishRecordingStarted,
        publishRecordingStopped = publishRecordingStopped,
        cancelBluetoothOffTimeout = cancelBluetoothOffTimeout,
        reportDiagnostics = reportDiagnostics
    )

    /**
     * Final assembly step, reached either directly or from `create(host, runtime)`. It takes the
     * four groups as given and adds the constructor-held logger, optimization check and disconnect
     * function. It does not check that the groups share monitor instances; that sharing only holds
     * when the caller arranges it.
     */
    fun create(bindings: Bindings): H2oServiceRuntimeBootstrapper.Dependencies =
        H2oServiceRuntimeBootstrapper.Dependencies(
            core = bindings.core,
            packet = bindings.packet,
            monitoring = bindings.monitoring,
            ppg = bindings.ppg,
            commandLogger = commandLogger,
            canApplyPpgOptimizations = canApplyPpgOptimizations,
            disconnect = disconnect
        )
}

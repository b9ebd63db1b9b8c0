/*
 * Groups the service host's dependencies into four data classes of function values and turns them
 * into one H2oServiceRuntimeHostAdapter. A caller fills StatePorts, SchedulingPorts, EventPorts
 * and PpgRuntimePorts, then calls create, which hands each lambda unchanged to the adapter
 * parameter of the same role. The factory keeps no state and create invokes none of the lambdas,
 * so the same factory can build any number of adapters.
 */
package com.h2o.services

import com.h2o.data.DeviceScanData
import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.services.ble.api.BleEvent
import com.h2o.services.ppg.PpgPacketIngress
import com.h2o.services.ppg.PpgRecoveryCoordinator

/**
 * Builds the explicit callback boundary used by [H2oServiceRuntimeHostAdapter].
 *
 * The factory groups the external dependencies by role: state queries, scheduling,
 * event callbacks and PPG runtime queries.
 */
internal class H2oServiceRuntimeHostFactory {
    /**
     * Seven parameterless Boolean queries. Each is a function rather than a stored value, so every
     * call reads the state as it is at that moment, not as it was when the ports were built.
     */
    data class StatePorts(
        val isApplicationRuntimeInitialized: () -> Boolean,
        val isPpgRecording: () -> Boolean,
        val isDeviceConnected: () -> Boolean,
        val isReconnecting: () -> Boolean,
        val isDescriptorReady: () -> Boolean,
        val isBleSetupReady: () -> Boolean,
        val isBluetoothAvailable: () -> Boolean
    )

    /**
     * The factory does not wrap either function, so their timing and threading are whatever the
     * caller supplies.
     */
    data class SchedulingPorts(
        val postDelayed: (Runnable, Long) -> Unit,
        val removeCallbacks: (Runnable) -> Unit
    )

    /**
     * Fourteen callbacks, every one forwarded by create, so adding a field here also needs a
     * matching adapter parameter and a line in create. handleSetupState takes a nullable String as
     * its second argument, so its implementation has to accept null.
     */
    data class EventPorts(
        val resetPublishedPpgRate: () -> Unit,
        val publishPpgRate: (Double) -> Unit,
        val publishPpgZeroRate: () -> Unit,
        val publishRecordingStarted: () -> Unit,
        val publishRecordingStopped: () -> Unit,
        val publishRecoveryState: (PpgRecoveryCoordinator.State) -> Unit,
        val publishTransportRestarted: (PpgRecoveryCoordinator.RestartReason) -> Unit,
        val requestConnectionRecovery: (PpgRecoveryCoordinator.ConnectionRecoveryReason) -> Unit,
        val handleBleEvent: (BleEvent) -> Unit,
        val performReconnectAttempt: (String) -> Unit,
        val handleReconnectTimeout: () -> Unit,
        val saveSelectedDevice: (DeviceScanData) -> Unit,
        val handleSetupState: (BleSetupCoordinator.State, String?) -> Unit,
        val publishBatteryLevel: (Int) -> Unit
    )

    /**
     * create forwards these under a ppgRuntime prefix, for example queueSize becomes
     * ppgRuntimeQueueSize. The dropped-packet count is a Long, while the queue size is an Int.
     */
    data class PpgRuntimePorts(
        val ingressSnapshot: () -> PpgPacketIngress.Snapshot,
        val queueSize: () -> Int,
        val droppedPackets: () -> Long,
        val resetAcceptedTiming: () -> Unit
    )

    /**
     * Creates one [H2oServiceRuntimeHostAdapter] from the grouped ports.
     */
    fun create(
        state: StatePorts,
        scheduling: SchedulingPorts,
        events: EventPorts,
        ppgRuntime: PpgRuntimePorts
    ): H2oServiceRuntimeHostAdapter =
        H2oServiceRuntimeHostAdapter(
            isApplicationRuntimeInitialized = state.isApplicationRuntimeInitialized,
            isPpgRecording = state.isPpgRecording,
            isDeviceConnected = state.isDeviceConnected,
            isReconnecting = state.isReconnecting,
            isDescriptorReady = state.isDescriptorReady,
            isBleSetupReady = state.isBleSetupReady,
            isBluetoothAvailable = state.isBluetoothAvailable,
            postDelayed = scheduling.postDelayed,
            removeCallbacks = scheduling.removeCallbacks,
            resetPublishedPpgRate = events.resetPublishedPpgRate,
            publishPpgRate = events.publishPpgRate,
            publishPpgZeroRate = events.publishPpgZeroRate,
            publishRecordingStarted = events.publishRecordingStarted,
            publishRecordingStopped = events.publishRecordingStopped,
            publishRecoveryState = events.publishRecoveryState,
            publishTransportRestarted = events.publishTransportRestarted,
            requestConnectionRecovery = events.requestConnectionRecovery,
            handleBleEvent = events.handleBleEvent,
            performReconnectAttempt = events.performReconnectAttempt,
            handleReconnectTimeout = events.handleReconnectTimeout,
            saveSelectedDevice = events.saveSelectedDevice,
            handleSetupState = events.handleSetupState,
            publishBatteryLevel = events.publishBatteryLevel,
            ppgRuntimeIngressSnapshot = ppgRuntime.ingressSnapshot,
            ppgRuntimeQueueSize = ppgRuntime.queueSize,
            ppgRuntimeDroppedPackets = ppgRuntime.droppedPackets,
            ppgRuntimeResetAcceptedTiming = ppgRuntime.resetAcceptedTiming
        )
}

/*
 * Wraps host-supplied lambdas in one object with named methods, so callers can check readiness,
 * schedule or cancel runnables, publish PPG rate, recording, recovery and battery updates, forward
 * BLE, reconnect and setup events, and read packet-ingress statistics without a reference to the
 * host itself. Every method passes straight through to a constructor lambda, except three
 * readiness checks that combine several. The adapter keeps no state of its own, so each call
 * evaluates its lambdas again and reflects host state at that moment.
 */
package com.h2o.services

import com.h2o.data.DeviceScanData
import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.services.ble.api.BleEvent
import com.h2o.services.ppg.PpgPacketIngress
import com.h2o.services.ppg.PpgRecoveryCoordinator

internal class H2oServiceRuntimeHostAdapter(
    private val isApplicationRuntimeInitialized: () -> Boolean,
    private val isPpgRecording: () -> Boolean,
    private val isDeviceConnected: () -> Boolean,
    private val isReconnecting: () -> Boolean,
    private val isDescriptorReady: () -> Boolean,
    private val isBleSetupReady: () -> Boolean,
    private val isBluetoothAvailable: () -> Boolean,
    private val postDelayed: (Runnable, Long) -> Unit,
    private val removeCallbacks: (Runnable) -> Unit,
    private val resetPublishedPpgRate: () -> Unit,
    private val publishPpgRate: (Double) -> Unit,
    private val publishPpgZeroRate: () -> Unit,
    private val publishRecordingStarted: () -> Unit,
    private val publishRecordingStopped: () -> Unit,
    private val publishRecoveryState: (PpgRecoveryCoordinator.State) -> Unit,
    private val publishTransportRestarted: (PpgRecoveryCoordinator.RestartReason) -> Unit,
    private val requestConnectionRecovery: (PpgRecoveryCoordinator.ConnectionRecoveryReason) -> Unit,
    private val handleBleEvent: (BleEvent) -> Unit,
    private val performReconnectAttempt: (String) -> Unit,
    private val handleReconnectTimeout: () -> Unit,
    private val saveSelectedDevice: (DeviceScanData) -> Unit,
    private val handleSetupState: (BleSetupCoordinator.State, String?) -> Unit,
    private val publishBatteryLevel: (Int) -> Unit,
    private val ppgRuntimeIngressSnapshot: () -> PpgPacketIngress.Snapshot,
    private val ppgRuntimeQueueSize: () -> Int,
    private val ppgRuntimeDroppedPackets: () -> Long,
    private val ppgRuntimeResetAcceptedTiming: () -> Unit
) {

    // Both conditions must hold, and `&&` short-circuits, so isPpgRecording is never called while
    // the application runtime is uninitialized.
    fun isPpgRecordingAvailable(): Boolean =
        isApplicationRuntimeInitialized() && isPpgRecording()

    fun isConnected(): Boolean = isDeviceConnected()

    fun isReconnectActive(): Boolean = isReconnecting()

    fun isBluetoothReady(): Boolean = isBluetoothAvailable()

    fun isSetupReady(): Boolean = isBleSetupReady()

    // Needs the descriptor and BLE setup both ready; a ready descriptor with setup still pending
    // gives false.
    fun isPpgMonitoringReady(): Boolean =
        isDescriptorReady() && isBleSetupReady()

    // An active reconnect blocks optimizations even when the device is connected and the
    // descriptor is ready; for example, connected, descriptor ready and reconnecting gives false.
    fun canApplyPpgOptimizations(): Boolean =
        isDeviceConnected() && isDescriptorReady() && !isReconnecting()

    // The delay is handed on unchanged; when and on which thread the runnable runs depends on the
    // postDelayed lambda.
    fun schedule(runnable: Runnable, delayMs: Long) {
        postDelayed(runnable, delayMs)
    }

    fun cancel(runnable: Runnable) {
        removeCallbacks(runnable)
    }

    fun resetPpgRate() {
        resetPublishedPpgRate()
    }

    // The property shares this method's name, so it is invoked explicitly.
    fun publishPpgRate(rateHz: Double) {
        publishPpgRate.invoke(rateHz)
    }

    // Invoked explicitly for the same reason as publishPpgRate, because the property shares this
    // method's name.
    fun publishPpgZeroRate() {
        publishPpgZeroRate.invoke()
    }

    fun onRecordingStarted() {
        publishRecordingStarted()
    }

    fun onRecordingStopped() {
        publishRecordingStopped()
    }

    fun onRecoveryStateChanged(state: PpgRecoveryCoordinator.State) {
        publishRecoveryState(state)
    }

    fun onTransportRestarted(reason: PpgRecoveryCoordinator.RestartReason) {
        publishTransportRestarted(reason)
    }

    fun onConnectionRecoveryRequired(reason: PpgRecoveryCoordinator.ConnectionRecoveryReason) {
        requestConnectionRecovery(reason)
    }

    fun onBleEvent(event: BleEvent) {
        handleBleEvent(event)
    }

    fun onReconnectAttempt(mac: String) {
        performReconnectAttempt(mac)
    }

    fun onReconnectTimeout() {
        handleReconnectTimeout()
    }

    fun saveDevice(device: DeviceScanData) {
        saveSelectedDevice(device)
    }

    fun onSetupStateChanged(state: BleSetupCoordinator.State, message: String?) {
        handleSetupState(state, message)
    }

    fun onBatteryLevelUpdated(batteryLevel: Int) {
        publishBatteryLevel(batteryLevel)
    }

    // The snapshot, queue size and drop count are read fresh on every call, with nothing cached
    // here.
    fun ingressSnapshot(): PpgPacketIngress.Snapshot = ppgRuntimeIngressSnapshot()

    fun packetQueueSize(): Int = ppgRuntimeQueueSize()

    fun droppedPacketCount(): Long = ppgRuntimeDroppedPackets()

    fun resetAcceptedTiming() {
        ppgRuntimeResetAcceptedTiming()
    }
}

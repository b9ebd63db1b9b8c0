/*
 * A facade that forwards PPG recording and connection events to the recovery, lifecycle,
 * descriptor-restore and scheduler collaborators. Most methods delegate to exactly one
 * collaborator; onDisconnected is the only one that fans out to two. The scheduler is reached only
 * through stopSchedulers and destroy.
 */
package com.h2o.services.ppg

class PpgMonitoringRuntime(
    private val recoveryCoordinator: PpgRecoveryCoordinator,
    private val scheduler: PpgMonitoringScheduler,
    private val lifecycleCoordinator: PpgMonitoringLifecycleCoordinator,
    private val descriptorRestoreCoordinator: PpgDescriptorRestoreCoordinator
) {
    fun recoveryState(): PpgRecoveryCoordinator.State = recoveryCoordinator.state

    /**
     * Returns whatever the recovery coordinator decides; the runtime adds no checks of its own.
     */
    fun requestRecordingStart(): Boolean = recoveryCoordinator.requestRecordingStart()

    fun requestRecordingStop(): Boolean = recoveryCoordinator.requestRecordingStop()

    fun onRecordingStartFailed() {
        recoveryCoordinator.onRecordingStartFailed()
    }

    fun onConnected() {
        recoveryCoordinator.onConnected()
    }

    /**
     * Recovery hears of the disconnect first, then the lifecycle monitoring state is reset, so one
     * event drives both.
     */
    fun onDisconnected() {
        recoveryCoordinator.onDisconnected()
        lifecycleCoordinator.resetAfterDisconnect()
    }

    fun onDescriptorReady() {
        descriptorRestoreCoordinator.onDescriptorReady()
    }

    fun startRecordingMonitoring() {
        lifecycleCoordinator.startRecordingMonitoring()
    }

    fun onRecordingStarted() {
        recoveryCoordinator.onRecordingStarted()
    }

    fun startRecordingHealthChecks() {
        lifecycleCoordinator.startRecordingHealthChecks()
    }

    fun stopRecordingMonitoring() {
        lifecycleCoordinator.stopRecordingMonitoring()
    }

    fun onRecordingStopped() {
        recoveryCoordinator.onRecordingStopped()
    }

    fun pauseForAdapterUnavailable() {
        lifecycleCoordinator.pauseAndResetForAdapterUnavailable()
    }

    fun cancelPendingRecovery(reason: String) {
        recoveryCoordinator.cancelPendingRecovery(reason)
    }

    fun stopSchedulers() {
        scheduler.stop()
    }

    /**
     * Unlike stopSchedulers, this also clears every pending message on the scheduler's handlers.
     */
    fun destroy() {
        scheduler.destroy()
    }
}

package com.h2o.services.ppg

import com.h2o.logging.AppLogger

/**
 * Carries the transport's link events to the PPG stream: the recovery coordinator and the
 * monitors learn of each connect, disconnect and recorder-notifications-ready through
 * [PpgMonitoringRuntime], and a lost link ends the connection recovery that
 * [PpgConnectionRecoveryController] started, so a later recovery can disconnect again. Each call
 * answers with an [Outcome] telling what the stream's recovery state is now.
 */
class PpgStreamRecoveryCoordinator(
    private val monitoringRuntime: PpgMonitoringRuntime,
    private val connectionRecoveryController: PpgConnectionRecoveryController
) {
    sealed interface Outcome {
        val recoveryState: PpgRecoveryCoordinator.State

        data class Connected(override val recoveryState: PpgRecoveryCoordinator.State) : Outcome

        /**
         * connectionRecovery is RECOVERY_COMPLETED when this loss ended a pending connection
         * recovery, UNRELATED otherwise.
         */
        data class Disconnected(
            override val recoveryState: PpgRecoveryCoordinator.State,
            val connectionRecovery: PpgConnectionRecoveryController.SignalDisposition
        ) : Outcome

        data class RecorderNotificationsReady(
            override val recoveryState: PpgRecoveryCoordinator.State
        ) : Outcome
    }

    fun onTransportConnected(): Outcome.Connected {
        monitoringRuntime.onConnected()
        return Outcome.Connected(monitoringRuntime.recoveryState())
    }

    /**
     * A failed connect or a reconnect timeout also ends the link, so the caller passes that signal
     * instead of DISCONNECTED.
     */
    fun onTransportDisconnected(
        signal: PpgConnectionRecoveryController.TerminalSignal =
            PpgConnectionRecoveryController.TerminalSignal.DISCONNECTED
    ): Outcome.Disconnected {
        monitoringRuntime.onDisconnected()
        val disposition = connectionRecoveryController.handleSignal(signal)
        if (disposition == PpgConnectionRecoveryController.SignalDisposition.RECOVERY_COMPLETED) {
            AppLogger.i(TAG, "PPG connection recovery completed: signal=$signal")
        }
        return Outcome.Disconnected(monitoringRuntime.recoveryState(), disposition)
    }

    fun onRecorderNotificationsReady(): Outcome.RecorderNotificationsReady {
        monitoringRuntime.onDescriptorReady()
        return Outcome.RecorderNotificationsReady(monitoringRuntime.recoveryState())
    }

    companion object {
        private const val TAG = "H2O PpgStreamRecoveryCoordinator"
    }
}

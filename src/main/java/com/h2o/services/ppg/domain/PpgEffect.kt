/*
 * Lists the side effects a PPG domain step can ask for: start and stop commands, scheduling or
 * cancelling monitoring and recovery, BLE reconnects, session handling and diagnostics.
 */
package com.h2o.services.ppg.domain

/**
 * Sealed, so a when over PpgEffect can cover every case without an else branch.
 */
sealed interface PpgEffect {
    data class SendStartCommand(val sampleRateHz: Int) : PpgEffect
    data object SendStopCommand : PpgEffect
    data class ScheduleMonitoringTick(val delayMillis: Long, val generation: Long) : PpgEffect
    data object CancelMonitoring : PpgEffect
    data class ScheduleRecovery(val delayMillis: Long, val attempt: Int, val generation: Long) : PpgEffect
    data object CancelRecovery : PpgEffect
    data class RequestBleReconnect(val reason: PpgRecoveryReason) : PpgEffect
    data object BeginSession : PpgEffect
    data object ResetPacketMetrics : PpgEffect
    data object DrainAndFinalizeSession : PpgEffect
    data class Diagnostic(val reason: String) : PpgEffect
}

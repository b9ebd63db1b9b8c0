/*
 * Turns each effect in a list into exactly one call on the injected ports object, forwarding the
 * effect's payload (sample rate, delay, attempt, generation or reason) unchanged.
 */
package com.h2o.services.ppg.domain

/** Dispatches pure domain effects to the matching [PpgDomainPorts] calls. */
class PpgEffectInterpreter(
    private val ports: PpgDomainPorts,
) {
    fun execute(effects: List<PpgEffect>) {
        // Effects run strictly in list order, so a cancel placed before a schedule is applied
        // first; an empty list makes no port calls.
        effects.forEach { effect ->
            when (effect) {
                is PpgEffect.SendStartCommand -> ports.startTransport(effect.sampleRateHz)
                // Effects that carry no data are single objects matched by equality rather than by
                // type check.
                PpgEffect.SendStopCommand -> ports.stopTransport()
                is PpgEffect.ScheduleMonitoringTick -> ports.scheduleMonitoring(effect.delayMillis, effect.generation)
                is PpgEffect.ScheduleRecovery -> ports.scheduleRecovery(effect.delayMillis, effect.attempt, effect.generation)
                PpgEffect.CancelMonitoring -> ports.cancelMonitoring()
                PpgEffect.CancelRecovery -> ports.cancelRecovery()
                PpgEffect.ResetPacketMetrics -> ports.resetPacketMetrics()
                PpgEffect.BeginSession -> ports.beginSession()
                PpgEffect.DrainAndFinalizeSession -> ports.drainAndFinalizeSession()
                is PpgEffect.RequestBleReconnect -> ports.requestBleReconnect(effect.reason)
                is PpgEffect.Diagnostic -> ports.diagnostic(effect.reason)
            }
        }
    }
}

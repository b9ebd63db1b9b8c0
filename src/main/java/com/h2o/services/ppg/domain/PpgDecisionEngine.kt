/*
 * Reduces PPG recording events into a new domain state plus a list of effects to run, and performs
 * no I/O itself. Each event goes through reduce, which either returns the state unchanged or
 * copies it with new phase, transport and recovery fields and names effects such as start or stop
 * commands, monitoring ticks and recovery timers. A generation counter ties timers and transport
 * callbacks to the session or restart that issued them: start, stop and each scheduled recovery
 * bump it, and ifCurrent drops events tagged with another value. Recovery moves from SCHEDULED to
 * RECOVERING when its timer fires, then back to NONE or on to EXHAUSTED.
 */
package com.h2o.services.ppg.domain

/**
 * The policy supplies every threshold, interval, attempt limit and the requested sample rate used
 * below.
 */
class PpgDecisionEngine(private val policy: PpgRecoveryPolicy) {
    /**
     * Every branch returns a decision, and an event that does not apply returns the state as it
     * was with no effects, so any event may arrive in any order.
     */
    fun reduce(state: PpgDomainState, event: PpgDomainEvent): PpgDecision = when (event) {
        is PpgDomainEvent.StartRequested -> state.start()
        is PpgDomainEvent.TransportStarted -> ifCurrent(state, event.generation) {
            // Only the generation is checked here. A start acknowledgement for the current session
            // moves it to RECORDING and arms the first monitoring tick, tagged with the same
            // generation so that a later bump makes the tick stale.
            PpgDecision(
                state = state.copy(phase = PpgRecordingPhase.RECORDING, transport = PpgTransportState.RUNNING, recovery = PpgRecoveryState.NONE),
                effects = listOf(PpgEffect.ScheduleMonitoringTick(policy.monitoringIntervalMillis, event.generation)),
            )
        }
        is PpgDomainEvent.PacketReceived -> ifCurrent(state, event.generation) {
            // Packets refresh the stall clock only while recording with no stop pending, and
            // monitor compares this stored time against packetStallTimeoutMillis.
            if (!state.acceptsHealth()) PpgDecision(state) else PpgDecision(
                state.copy(lastPacketAtMillis = event.receivedAtMillis),
            )
        }
        is PpgDomainEvent.EffectiveRateMeasured -> rate(state, event)
        is PpgDomainEvent.MonitoringTick -> monitor(state, event)
        is PpgDomainEvent.RecoveryRequested -> state.requestRecovery(
            reason = event.reason,
            now = event.nowMillis,
            bypassCooldown = event.bypassCooldown,
        )
        is PpgDomainEvent.RecoveryTimerElapsed -> recoveryTimer(state, event)
        is PpgDomainEvent.RecoverySucceeded -> ifCurrent(state, event.generation) {
            // A success that arrives when no restart is in flight is ignored. Otherwise the stream
            // runs again, the stall clock restarts at the success time so the next tick does not
            // read the downtime as a stall, and monitoring resumes. recoveryAttempt is kept, so
            // attempts add up within a session.
            if (state.recovery != PpgRecoveryState.RECOVERING) PpgDecision(state) else PpgDecision(
                state.copy(
                    transport = PpgTransportState.RUNNING,
                    recovery = PpgRecoveryState.NONE,
                    lastPacketAtMillis = event.nowMillis,
                ),
                listOf(PpgEffect.ScheduleMonitoringTick(policy.monitoringIntervalMillis, event.generation)),
            )
        }
        is PpgDomainEvent.RecoveryFailed -> ifCurrent(state, event.generation) {
            // A failure only counts while a restart is actually in flight.
            if (state.recovery != PpgRecoveryState.RECOVERING) {
                PpgDecision(state)
            } else if (state.recoveryAttempt >= policy.maxRecoveryAttempts) {
                PpgDecision(
                    state.copy(recovery = PpgRecoveryState.EXHAUSTED),
                    listOf(PpgEffect.RequestBleReconnect(PpgRecoveryReason.STREAM_STALL)),
                )
            } else {
                // Recovery is cleared to NONE first because requestRecovery ignores calls while
                // any recovery is in progress. The retry does not bypass the cooldown.
                state.copy(recovery = PpgRecoveryState.NONE).requestRecovery(
                    PpgRecoveryReason.STREAM_STALL,
                    event.nowMillis,
                )
            }
        }
        is PpgDomainEvent.StopRequested -> state.stop()
        is PpgDomainEvent.FinalizationCompleted -> if (state.phase != PpgRecordingPhase.FINALIZING && state.phase != PpgRecordingPhase.STOPPING) PpgDecision(state) else PpgDecision(
            state.copy(phase = PpgRecordingPhase.COMPLETED, transport = PpgTransportState.STOPPED, recovery = PpgRecoveryState.NONE),
        )
        is PpgDomainEvent.BleDisconnected -> if (!state.isActive()) PpgDecision(state) else PpgDecision(
            state.copy(transport = PpgTransportState.STOPPED, recovery = PpgRecoveryState.NONE),
            listOf(PpgEffect.CancelMonitoring, PpgEffect.CancelRecovery),
        )
        is PpgDomainEvent.ServiceShutdown -> if (!state.isActive()) PpgDecision(state) else PpgDecision(
            state.copy(
                phase = PpgRecordingPhase.INTERRUPTED,
                transport = PpgTransportState.STOPPED,
                recovery = PpgRecoveryState.NONE,
                stopRequested = true,
            ),
            listOf(PpgEffect.CancelMonitoring, PpgEffect.CancelRecovery, PpgEffect.DrainAndFinalizeSession),
        )
    }

    private fun PpgDomainState.start(): PpgDecision {
        // Starting is a no-op while a session is active. A new generation (for example 3 becomes
        // 4) makes leftovers from the previous session stale, and the last packet time is cleared
        // so the new session's first tick does not read the old session's silence as a stall.
        if (phase != PpgRecordingPhase.IDLE && phase != PpgRecordingPhase.COMPLETED && phase != PpgRecordingPhase.INTERRUPTED && phase != PpgRecordingPhase.FAILED) return PpgDecision(this)
        val newGeneration = activeGeneration + 1
        return PpgDecision(
            copy(
                phase = PpgRecordingPhase.STARTING,
                transport = PpgTransportState.START_REQUESTED,
                recovery = PpgRecoveryState.NONE,
                recoveryAttempt = 0,
                activeGeneration = newGeneration,
                lastPacketAtMillis = null,
                consecutiveLowRateWindows = 0,
                stopRequested = false,
            ),
            listOf(PpgEffect.BeginSession, PpgEffect.ResetPacketMetrics, PpgEffect.SendStartCommand(policy.sampleRateHz)),
        )
    }

    /**
     * Ignored when no session is active or a stop is already pending. Bumping the generation, for
     * example from 5 to 6, makes pending ticks, recovery timers and transport callbacks from the
     * running stream stale, so none of them can restart it mid-stop.
     */
    private fun PpgDomainState.stop(): PpgDecision {
        if (!isActive() || stopRequested) return PpgDecision(this)
        return PpgDecision(
            copy(
                phase = PpgRecordingPhase.STOPPING,
                transport = PpgTransportState.STOP_REQUESTED,
                recovery = PpgRecoveryState.NONE,
                activeGeneration = activeGeneration + 1,
                stopRequested = true,
            ),
            listOf(PpgEffect.CancelMonitoring, PpgEffect.CancelRecovery, PpgEffect.SendStopCommand, PpgEffect.DrainAndFinalizeSession),
        )
    }

    /**
     * Ticks act only while recording with no recovery in progress, and only the non-stall branch
     * schedules the next tick. A null lastPacketAtMillis, meaning no packet has arrived since
     * start, never counts as a stall.
     */
    private fun monitor(state: PpgDomainState, event: PpgDomainEvent.MonitoringTick): PpgDecision = ifCurrent(state, event.generation) {
        if (!state.acceptsHealth() || state.recovery != PpgRecoveryState.NONE) return@ifCurrent PpgDecision(state)
        val last = state.lastPacketAtMillis
        // For example, with packetStallTimeoutMillis 5000 and the last packet at 10000, a tick at
        // 15000 only reschedules because a gap of 5000 is not greater than the timeout, while a
        // tick at 15001 requests a STREAM_STALL recovery.
        if (last != null && event.nowMillis - last > policy.packetStallTimeoutMillis) {
            state.requestRecovery(PpgRecoveryReason.STREAM_STALL, event.nowMillis)
        } else {
            PpgDecision(state, listOf(PpgEffect.ScheduleMonitoringTick(policy.monitoringIntervalMillis, event.generation)))
        }
    }

    /**
     * Classifies one measured rate window. A rate that is NaN, infinite or negative is dropped
     * without touching any counter, as is any rate that arrives outside healthy recording or
     * during recovery.
     */
    private fun rate(state: PpgDomainState, event: PpgDomainEvent.EffectiveRateMeasured): PpgDecision = ifCurrent(state, event.generation) {
        if (!state.acceptsHealth() || state.recovery != PpgRecoveryState.NONE || !event.rateHz.isFinite() || event.rateHz < 0.0) return@ifCurrent PpgDecision(state)
        // A rate at or above lowRateThresholdHz clears every low-rate and physical-mode counter,
        // including the escalation flag and degraded mode, so a later slump starts counting from
        // zero.
        if (event.rateHz >= policy.lowRateThresholdHz) {
            return@ifCurrent PpgDecision(state.copy(
                effectiveSampleRateHz = event.rateHz,
                consecutiveLowRateWindows = 0,
                consecutiveDeviceModeWindows = 0,
                physicalModeTransportRestarts = 0,
                physicalModeEscalationIssued = false,
                degradedPhysicalMode = false,
            ))
        }
        // A window not flagged queueSafe still records its rate and resets both window runs, but
        // it never triggers a restart, and the physical-mode restart count and flags are kept.
        if (!event.queueSafe) {
            return@ifCurrent PpgDecision(state.copy(effectiveSampleRateHz = event.rateHz, consecutiveLowRateWindows = 0, consecutiveDeviceModeWindows = 0))
        }
        // In-band low windows build a run. A low window outside the inclusive device-mode band
        // breaks the run back to 0.
        val deviceWindows = if (event.rateHz in policy.deviceModeMinRateHz..policy.deviceModeMaxRateHz) {
            state.consecutiveDeviceModeWindows + 1
        } else {
            0
        }
        // For example, with deviceModeWindowsRequired 3 and maxPhysicalModeTransportRestarts 2,
        // the third in-band window in a row requests a transport restart. After two such restarts,
        // the next full run issues one BLE reconnect, and any run after that only sets
        // degradedPhysicalMode. These branches leave effectiveSampleRateHz as it was.
        if (deviceWindows >= policy.deviceModeWindowsRequired) {
            if (state.physicalModeTransportRestarts < policy.maxPhysicalModeTransportRestarts) {
                return@ifCurrent state.copy(
                    consecutiveLowRateWindows = 0,
                    consecutiveDeviceModeWindows = 0,
                    physicalModeTransportRestarts = state.physicalModeTransportRestarts + 1,
                ).requestRecovery(PpgRecoveryReason.LOW_SAMPLE_RATE, event.measuredAtMillis)
            }
            return@ifCurrent if (!state.physicalModeEscalationIssued) {
                PpgDecision(
                    state.copy(
                        consecutiveLowRateWindows = 0,
                        consecutiveDeviceModeWindows = 0,
                        physicalModeEscalationIssued = true,
                    ),
                    listOf(PpgEffect.RequestBleReconnect(PpgRecoveryReason.LOW_SAMPLE_RATE)),
                )
            } else {
                PpgDecision(state.copy(consecutiveLowRateWindows = 0, consecutiveDeviceModeWindows = 0, degradedPhysicalMode = true))
            }
        }
        // Every low window that reaches this point, in band or not, also counts toward the generic
        // restart, and the device-mode check above takes precedence. For example, with
        // lowRateWindowsBeforeRestart 4, windows 1 to 3 only store their counts, and the fourth
        // resets the count and requests a restart while keeping the device-mode run.
        val windows = state.consecutiveLowRateWindows + 1
        if (windows < policy.lowRateWindowsBeforeRestart) {
            return@ifCurrent PpgDecision(state.copy(effectiveSampleRateHz = event.rateHz, consecutiveLowRateWindows = windows, consecutiveDeviceModeWindows = deviceWindows))
        }
        state.copy(effectiveSampleRateHz = event.rateHz, consecutiveLowRateWindows = 0, consecutiveDeviceModeWindows = deviceWindows)
            .requestRecovery(PpgRecoveryReason.LOW_SAMPLE_RATE, event.measuredAtMillis)
    }

    /**
     * Shared by stalls, low rates, failed retries and explicit requests. The request is declined
     * with no change outside healthy recording, or while recovery is SCHEDULED, RECOVERING or
     * EXHAUSTED. Only start() clears EXHAUSTED.
     */
    private fun PpgDomainState.requestRecovery(
        reason: PpgRecoveryReason,
        now: Long,
        bypassCooldown: Boolean = false,
    ): PpgDecision {
        if (!acceptsHealth() || recovery != PpgRecoveryState.NONE) return PpgDecision(this)
        val cooldownStart = lastRestartAtMillis
        // For example, with restartCooldownMillis 30000 and the last restart at 100000, a request
        // at 120000 is dropped unless bypassCooldown is set, and a request at 130000 proceeds. If
        // no restart has happened yet, there is no cooldown.
        if (!bypassCooldown && cooldownStart != null && now - cooldownStart < policy.restartCooldownMillis) return PpgDecision(this)
        // Attempts are capped per session. At the cap, recovery becomes EXHAUSTED and a BLE
        // reconnect is requested instead of another restart.
        if (recoveryAttempt >= policy.maxRecoveryAttempts) {
            return PpgDecision(copy(recovery = PpgRecoveryState.EXHAUSTED), listOf(PpgEffect.RequestBleReconnect(reason)))
        }
        // The new generation makes ticks and rate reports from the stream being stopped stale. The
        // timer carries both the generation and the attempt number so recoveryTimer can match it
        // exactly. The phase stays RECORDING, so the session continues across the restart.
        val newGeneration = activeGeneration + 1
        val attempt = recoveryAttempt + 1
        return PpgDecision(
            copy(
                transport = PpgTransportState.RESTARTING,
                recovery = PpgRecoveryState.SCHEDULED,
                recoveryAttempt = attempt,
                activeGeneration = newGeneration,
                lastRestartAtMillis = now,
            ),
            listOf(
                PpgEffect.SendStopCommand,
                PpgEffect.ScheduleRecovery(policy.recoveryDelayMillis, attempt, newGeneration),
            ),
        )
    }

    /**
     * The timer acts only when it matches the current generation and attempt, recovery is
     * SCHEDULED and no stop is pending. It then moves recovery to RECOVERING and resends start,
     * and the outcome is handled by the RecoverySucceeded and RecoveryFailed branches, which act
     * only in that state.
     */
    private fun recoveryTimer(state: PpgDomainState, event: PpgDomainEvent.RecoveryTimerElapsed): PpgDecision = ifCurrent(state, event.generation) {
        if (event.attempt != state.recoveryAttempt || state.recovery != PpgRecoveryState.SCHEDULED || state.stopRequested) return@ifCurrent PpgDecision(state)
        PpgDecision(
            state.copy(recovery = PpgRecoveryState.RECOVERING),
            listOf(
                PpgEffect.SendStartCommand(policy.sampleRateHz),
            ),
        )
    }

    /**
     * Events tagged with any other generation, older or newer, return the state unchanged.
     */
    private fun ifCurrent(state: PpgDomainState, generation: Long, block: () -> PpgDecision): PpgDecision =
        if (generation == state.activeGeneration) block() else PpgDecision(state)

    /**
     * A session counts as active from start until it reaches a resting phase. STOPPING and
     * FINALIZING still count, so disconnect and shutdown handling reach sessions in those phases.
     */
    private fun PpgDomainState.isActive(): Boolean = phase == PpgRecordingPhase.STARTING ||
        phase == PpgRecordingPhase.RECORDING || phase == PpgRecordingPhase.STOPPING || phase == PpgRecordingPhase.FINALIZING

    /**
     * STARTING is excluded, so packet tracking, rate checks, ticks and recovery begin only after
     * TransportStarted.
     */
    private fun PpgDomainState.acceptsHealth(): Boolean = phase == PpgRecordingPhase.RECORDING && !stopRequested
}

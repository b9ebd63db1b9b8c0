/*
 * Coordinates PPG recording start and stop and transport recovery by feeding events into the
 * PpgDecisionEngine reducer and turning the returned effects into transport stop/start calls,
 * scheduled timers and listener callbacks. The reducer's state lives in domainState, while the
 * coarser public State is published only through setState. A recovery runs as follows: a trigger
 * is reduced, then interpretRecoveryDecision stops the transport and schedules
 * executeDelayedStart. That calls start100Hz and, on success, enterGracePeriod, which switches to
 * STREAMING after gracePeriodMs. Scheduled callbacks carry the activeGeneration they were created
 * under and drop out if it has since changed. Listener facts are read again at each step because
 * connection state can change while a timer is pending.
 */
package com.h2o.services.ppg

import com.h2o.services.ppg.domain.PpgDecision
import com.h2o.services.ppg.domain.PpgDecisionEngine
import com.h2o.services.ppg.domain.PpgDomainEvent
import com.h2o.services.ppg.domain.PpgDomainState
import com.h2o.services.ppg.domain.PpgEffect
import com.h2o.services.ppg.domain.PpgRecordingPhase
import com.h2o.services.ppg.domain.PpgRecoveryPolicy
import com.h2o.services.ppg.domain.PpgRecoveryReason
import com.h2o.services.ppg.domain.PpgRecoveryState
import com.h2o.services.ppg.domain.PpgStopReason
import com.h2o.services.ppg.domain.PpgTransportState

/**
 * Coordinates the recovery of the PPG transport through the domain's state
 * machine.
 */
class PpgRecoveryCoordinator(
    private val transportController: PpgRecoveryTransport,
    private val listener: Listener,
    private val diagnostics: PpgRecoveryDiagnostics,
    private val scheduler: PpgRecoveryScheduler,
    private val restartDelayMs: Long = 1_000L,
    private val gracePeriodMs: Long = 5_000L,
    private val restartCooldownMs: Long = 30_000L,
    private val lowSampleRateThresholdHz: Double = 90.0,
    private val lowRateWindowsBeforeRestart: Int = 2,
    private val maxSafePpgQueueSize: Int = 10,
    private val decisionEngine: PpgDecisionEngine = PpgDecisionEngine(
        policy = PpgRecoveryPolicy(
            lowRateThresholdHz = lowSampleRateThresholdHz,
            packetStallTimeoutMillis = 15_000L,
            monitoringIntervalMillis = 5_000L,
            recoveryDelayMillis = restartDelayMs,
            restartCooldownMillis = restartCooldownMs,
            lowRateWindowsBeforeRestart = lowRateWindowsBeforeRestart,
            maxRecoveryAttempts = Int.MAX_VALUE
        )
    )
) {
    enum class RestartReason {
        STREAM_STALL,
        LOW_SAMPLE_RATE,
        RECONNECTED,
        DESCRIPTOR_RESTORED,
        MANUAL
    }

    /**
     * Public, coarse view of recovery progress, kept apart from the phase, transport and recovery
     * fields of domainState and changed only through setState.
     */
    enum class State {
        STOPPED,
        DISCONNECTED,
        WAITING_DESCRIPTOR,
        GRACE_PERIOD,
        STREAMING,
        RESTARTING,
        DEGRADED_PHYSICAL_MODE
    }

    /**
     * Supplies live recording and connection facts that are queried on every decision, and
     * receives restart, escalation and state-change notifications; onRecoveryStateChanged defaults
     * to a no-op.
     */
    interface Listener {
        fun isDeviceConnected(): Boolean
        fun isDescriptorReady(): Boolean
        fun isReconnecting(): Boolean
        fun isRecording(): Boolean
        fun onTransportRestarted(reason: RestartReason)
        fun onConnectionRecoveryRequired(reason: ConnectionRecoveryReason)
        fun onRecoveryStateChanged(state: State) {}
    }

    /**
     * Passed to onConnectionRecoveryRequired when the engine emits RequestBleReconnect.
     */
    enum class ConnectionRecoveryReason {
        SUSPECTED_DEVICE_MODE
    }

    /**
     * Written only by setState, so every change is logged and reported to the listener.
     */
    @Volatile
    var state: State = State.STOPPED
        private set

    /**
     * Incremented on every connect and disconnect, and compared with descriptorRecoveryGeneration
     * so a descriptor restore restarts the transport at most once per connection.
     */
    @Volatile
    private var connectionGeneration = 0L

    /**
     * Queue size from the previous rate measurement; reset to 0 on start and stop, so a first
     * measurement with queueSize 3 counts as growing and is not queue-safe.
     */
    private var previousPpgQueueSize = 0

    /**
     * Reducer state, replaced as a whole by reduce or copy and never changed in place.
     */
    @Volatile
    private var domainState = PpgDomainState()

    /**
     * -1 means no descriptor restart has been handled for the current connection;
     * connectionGeneration starts at 0 and only increases, so -1 never matches it.
     */
    @Volatile
    private var descriptorRecoveryGeneration = -1L

    internal fun domainSnapshot(): PpgDomainState = domainState

    /**
     * Returns true only when StartRequested changed the domain state and produced
     * SendStartCommand, so a repeated request that leaves the state unchanged returns false.
     */
    fun requestRecordingStart(): Boolean {
        val previous = domainState
        val decision = reduce(PpgDomainEvent.StartRequested(scheduler.nowMs()))
        return decision.state != previous && decision.effects.any { it is PpgEffect.SendStartCommand }
    }

    /**
     * When the engine asks to send the stop command, all scheduled timers are cancelled so no
     * delayed start or grace check can fire after the stop.
     */
    fun requestRecordingStop(): Boolean {
        val decision = reduce(
            PpgDomainEvent.StopRequested(scheduler.nowMs(), PpgStopReason.USER)
        )
        if (decision.effects.any { it is PpgEffect.SendStopCommand }) {
            scheduler.cancelAll()
            return true
        }
        return false
    }

    /**
     * Moves the domain through a START_FAILED stop and then finalization, and publishes STOPPED;
     * scheduled tasks are not cancelled here.
     */
    fun onRecordingStartFailed() {
        reduce(PpgDomainEvent.StopRequested(scheduler.nowMs(), PpgStopReason.START_FAILED))
        reduce(PpgDomainEvent.FinalizationCompleted(scheduler.nowMs()))
        setState(State.STOPPED)
    }

    fun onRecordingStarted() {
        // A start that arrives without a prior requestRecordingStart is given a synthesized
        // request, so that TransportStarted is applied to a starting state.
        if (domainState.phase != PpgRecordingPhase.STARTING) {
            requestRecordingStart()
        }
        val starting = domainState
        // The TransportStarted event carries the starting state's own generation so it matches;
        // its effects are discarded and only the state is kept.
        domainState = decisionEngine.reduce(
            starting,
            PpgDomainEvent.TransportStarted(
                nowMillis = scheduler.nowMs(),
                generation = starting.activeGeneration
            )
        ).state
        previousPpgQueueSize = 0

        // Only a connected device with its descriptor ready and no reconnect in progress enters
        // the grace period; otherwise the blocking condition is published.
        when {
            !listener.isDeviceConnected() -> setState(State.DISCONNECTED)
            listener.isReconnecting() || !listener.isDescriptorReady() ->
                setState(State.WAITING_DESCRIPTOR)
            else -> enterGracePeriod()
        }
    }

    /**
     * Timers are cancelled first so a pending delayed start cannot restart the transport; a USER
     * stop is recorded only if no stop was already in progress.
     */
    fun onRecordingStopped() {
        scheduler.cancelAll()
        if (domainState.phase != PpgRecordingPhase.STOPPING) {
            reduce(PpgDomainEvent.StopRequested(scheduler.nowMs(), PpgStopReason.USER))
        }
        reduce(PpgDomainEvent.FinalizationCompleted(scheduler.nowMs()))
        previousPpgQueueSize = 0
        setState(State.STOPPED)
    }

    /**
     * Bumps both connectionGeneration and activeGeneration. This invalidates any pending delayed
     * start or grace check and clears the descriptor guard for the next connection.
     */
    fun onDisconnected() {
        connectionGeneration += 1L
        descriptorRecoveryGeneration = -1L
        // Makes sure the domain is in a recording phase so that BleDisconnected is applied to a
        // recording state.
        ensureDomainRecording()
        domainState = decisionEngine.reduce(
            domainState,
            PpgDomainEvent.BleDisconnected(scheduler.nowMs())
        ).state
        // When not recording, the synthesized state is dropped and replaced by a default state
        // before the generation is bumped.
        if (!listener.isRecording()) domainState = PpgDomainState()
        // For example, activeGeneration 3 becomes 4, so a delayed start scheduled under 3 logs
        // "generation changed" and returns.
        domainState = domainState.copy(
            activeGeneration = domainState.activeGeneration + 1,
            recoveryAttempt = 0,
            consecutiveLowRateWindows = 0
        )
        scheduler.cancelAll()
        if (listener.isRecording()) {
            setState(State.DISCONNECTED)
        } else {
            setState(State.STOPPED)
        }
    }

    /**
     * A new connection clears the counters and the descriptor guard but keeps activeGeneration;
     * while recording, it waits for the descriptor before any restart.
     */
    fun onConnected() {
        connectionGeneration += 1L
        descriptorRecoveryGeneration = -1L
        domainState = domainState.copy(
            recoveryAttempt = 0,
            consecutiveLowRateWindows = 0
        )
        if (!listener.isRecording()) {
            setState(State.STOPPED)
        } else {
            setState(State.WAITING_DESCRIPTOR)
        }
    }

    /**
     * Restarts the transport at most once per connection when the descriptor returns; the checks
     * run in order: recording, connected, descriptor ready, state, and guard.
     */
    fun onDescriptorReady() {
        if (!listener.isRecording()) return
        when {
            !listener.isDeviceConnected() -> setState(State.DISCONNECTED)
            !listener.isDescriptorReady() -> setState(State.WAITING_DESCRIPTOR)
            // In RESTARTING, GRACE_PERIOD or STREAMING the transport is already being handled, so
            // the restore is only logged.
            state in setOf(State.RESTARTING, State.GRACE_PERIOD, State.STREAMING) -> {
                diagnostics.debug(
                    "PPG descriptor recovery ignored: state=$state, " +
                        "connectionGeneration=$connectionGeneration"
                )
            }
            else -> {
                if (descriptorRecoveryGeneration == connectionGeneration) {
                    diagnostics.debug(
                        "PPG descriptor recovery ignored: already handled " +
                            "for connectionGeneration=$connectionGeneration"
                    )
                    return
                }
                descriptorRecoveryGeneration = connectionGeneration
                requestRestart(RestartReason.DESCRIPTOR_RESTORED)
            }
        }
    }

    /**
     * The default silence of 15_001 ms is 1 ms beyond the default policy's
     * packetStallTimeoutMillis of 15_000. Returns false without touching domain state unless
     * isRestartCandidateReady holds.
     */
    fun onStreamStalled(
        silenceMillis: Long = 15_001L
    ): Boolean {
        if (!isRestartCandidateReady()) return false
        ensureDomainRecording()
        val now = scheduler.nowMs()
        // This backdates the stall start so the following MonitoringTick sees the full silence.
        // For example, now=100_000 with silenceMillis=15_001 gives lastPacketAtMillis=84_999.
        domainState = domainState.copy(
            lastPacketAtMillis = now - silenceMillis
        )
        // Returns true if a restart was started or a reconnect escalation was requested.
        return interpretRecoveryDecision(
            reduce(
                PpgDomainEvent.MonitoringTick(
                    nowMillis = now,
                    generation = domainState.activeGeneration
                )
            ),
            RestartReason.STREAM_STALL
        )
    }

    /**
     * queueSafe is true only when the queue is at or below maxSafePpgQueueSize, has not grown, and
     * the transport is a restart candidate. With max 10, going from 4 to 6 is unsafe, while going
     * from 6 to 5 is safe if ready.
     */
    fun onSampleRateMeasured(
        sampleRate: Double,
        expectedSampleRate: Double,
        queueSize: Int
    ): Boolean {
        ensureDomainRecording()
        val queueGrowing = queueSize > previousPpgQueueSize
        val safeQueue = queueSize <= maxSafePpgQueueSize && !queueGrowing
        val transportReady = isRestartCandidateReady()
        val queueSafe = safeQueue && transportReady
        // The baseline is updated before the decision, whatever its outcome.
        previousPpgQueueSize = queueSize

        diagnostics.debug(
            "PPG rate decision input: rate=$sampleRate, expected=$expectedSampleRate, " +
                "queueSize=$queueSize, queueGrowing=$queueGrowing, transportReady=$transportReady"
        )

        // The degraded flag is captured before reducing so that a transition out of degraded mode
        // can be detected afterwards.
        val wasDegraded = domainState.degradedPhysicalMode
        val decision = reduce(
            PpgDomainEvent.EffectiveRateMeasured(
                rateHz = sampleRate,
                measuredAtMillis = scheduler.nowMs(),
                generation = domainState.activeGeneration,
                queueSafe = queueSafe
            )
        )
        diagnostics.info(
            "PPG_RATE hz=$sampleRate window=${decision.state.consecutiveLowRateWindows} " +
                "threshold=$lowSampleRateThresholdHz generation=${decision.state.activeGeneration} " +
                "queueSafe=$queueSafe"
        )
        // Interpretation runs before the degraded-mode checks, so a setState below overrides any
        // state it published.
        val shouldReconnect = interpretRecoveryDecision(decision, RestartReason.LOW_SAMPLE_RATE)
        if (wasDegraded && !domainState.degradedPhysicalMode) {
            diagnostics.info("Normal PPG profile restored; leaving degraded physical mode")
            setState(State.STREAMING)
            return shouldReconnect
        }
        // Published on every degraded measurement; setState ignores repeats of the same state.
        if (domainState.degradedPhysicalMode) {
            setState(State.DEGRADED_PHYSICAL_MODE)
        }
        return shouldReconnect
    }

    fun requestManualRecovery(): Boolean = requestRestart(RestartReason.MANUAL)

    /**
     * Checks are applied in order: recording, connected, descriptor ready without reconnect, then
     * not RESTARTING or GRACE_PERIOD. Each failed check publishes the state it implies, or only
     * logs, and returns false.
     */
    private fun requestRestart(reason: RestartReason): Boolean {
        if (!listener.isRecording()) {
            diagnostics.debug("PPG recovery ignored: recording inactive, reason=$reason")
            setState(State.STOPPED)
            return false
        }
        if (!listener.isDeviceConnected()) {
            setState(State.DISCONNECTED)
            return false
        }
        if (listener.isReconnecting() || !listener.isDescriptorReady()) {
            setState(State.WAITING_DESCRIPTOR)
            return false
        }
        when (state) {
            State.RESTARTING -> {
                diagnostics.debug(
                    "PPG recovery ignored: restart already in progress, reason=$reason"
                )
                return false
            }
            State.GRACE_PERIOD -> {
                diagnostics.debug("PPG recovery ignored: grace period active, reason=$reason")
                return false
            }
            else -> Unit
        }
        ensureDomainRecording()
        // A stall or manual restart discards the accumulated rate counters.
        if (reason == RestartReason.STREAM_STALL || reason == RestartReason.MANUAL) {
            domainState = domainState.copy(
                recoveryAttempt = 0,
                consecutiveLowRateWindows = 0,
                consecutiveDeviceModeWindows = 0,
                degradedPhysicalMode = false
            )
        }
        // bypassCooldown is false for STREAM_STALL, LOW_SAMPLE_RATE and MANUAL, so the engine
        // applies its cooldown to them (restartCooldownMs, 30_000 by default).
        return interpretRecoveryDecision(
            reduce(
                PpgDomainEvent.RecoveryRequested(
                    reason = reason.toDomainReason(),
                    nowMillis = scheduler.nowMs(),
                    bypassCooldown = reason !in setOf(
                        RestartReason.STREAM_STALL,
                        RestartReason.LOW_SAMPLE_RATE,
                        RestartReason.MANUAL
                    )
                )
            ),
            reason
        )
    }

    /**
     * Bumping activeGeneration makes any callback already scheduled ignore itself, and recovery is
     * cleared to NONE. The public state is then worked out again; reason is used only in the log.
     */
    fun cancelPendingRecovery(reason: String) {
        scheduler.cancelAll()
        domainState = domainState.copy(
            recovery = PpgRecoveryState.NONE,
            activeGeneration = domainState.activeGeneration + 1
        )
        diagnostics.info("Pending PPG recovery cancelled: reason=$reason")
        when {
            !listener.isRecording() -> setState(State.STOPPED)
            !listener.isDeviceConnected() -> setState(State.DISCONNECTED)
            listener.isReconnecting() || !listener.isDescriptorReady() ->
                setState(State.WAITING_DESCRIPTOR)
            else -> enterGracePeriod()
        }
    }

    /**
     * Timer callback for a scheduled restart. It checks the generation first, then rechecks
     * listener facts that may have changed during the delay, and calls start100Hz only when
     * RecoveryTimerElapsed yields SendStartCommand.
     */
    private fun executeDelayedStart(
        expectedGeneration: Long,
        attempt: Int,
        reason: RestartReason
    ) {
        if (expectedGeneration != domainState.activeGeneration) {
            diagnostics.debug(
                "Delayed PPG start cancelled: generation changed, " +
                    "expected=$expectedGeneration, actual=${domainState.activeGeneration}"
            )
            return
        }
        if (!listener.isRecording()) {
            setState(State.STOPPED)
            return
        }
        if (!listener.isDeviceConnected()) {
            setState(State.DISCONNECTED)
            return
        }
        if (listener.isReconnecting() || !listener.isDescriptorReady()) {
            setState(State.WAITING_DESCRIPTOR)
            return
        }

        val decision = reduce(
            PpgDomainEvent.RecoveryTimerElapsed(
                nowMillis = scheduler.nowMs(),
                attempt = attempt,
                generation = expectedGeneration
            )
        )
        // Without a start effect, it returns without touching the transport or the public state.
        if (decision.effects.none { it is PpgEffect.SendStartCommand }) return

        val started = transportController.start100Hz()
        if (!started) {
            diagnostics.warn(
                "PPG recovery start failed: reason=$reason, generation=$expectedGeneration"
            )
            // The public state is worked out first; the following copy changes neither
            // activeGeneration nor the generation a new grace period has captured.
            restoreStateAfterFailure()
            domainState = domainState.copy(
                transport = PpgTransportState.RUNNING,
                recovery = PpgRecoveryState.NONE
            )
            return
        }
        diagnostics.info(
            "PPG transport recovered at 100 Hz: reason=$reason, generation=$expectedGeneration"
        )
        // The listener is told before RecoverySucceeded is reduced.
        listener.onTransportRestarted(reason)
        reduce(
            PpgDomainEvent.RecoverySucceeded(
                nowMillis = scheduler.nowMs(),
                generation = expectedGeneration
            )
        )
        enterGracePeriod()
    }

    /**
     * Captures the current generation, publishes GRACE_PERIOD, and after gracePeriodMs (5_000 by
     * default) publishes STREAMING only if the generation is unchanged and all listener checks
     * pass. A disconnect during the grace period bumps the generation, so the callback returns.
     */
    private fun enterGracePeriod() {
        val generation = domainState.activeGeneration
        setState(State.GRACE_PERIOD)
        scheduler.schedule(gracePeriodMs) {
            if (generation != domainState.activeGeneration) return@schedule
            when {
                !listener.isRecording() -> setState(State.STOPPED)
                !listener.isDeviceConnected() -> setState(State.DISCONNECTED)
                listener.isReconnecting() || !listener.isDescriptorReady() ->
                    setState(State.WAITING_DESCRIPTOR)
                else -> setState(State.STREAMING)
            }
        }
    }

    /**
     * Uses the same order of checks as cancelPendingRecovery, and ends in a new grace period when
     * nothing blocks.
     */
    private fun restoreStateAfterFailure() {
        when {
            !listener.isRecording() -> setState(State.STOPPED)
            !listener.isDeviceConnected() -> setState(State.DISCONNECTED)
            listener.isReconnecting() || !listener.isDescriptorReady() ->
                setState(State.WAITING_DESCRIPTOR)
            else -> enterGracePeriod()
        }
    }

    /**
     * A restart candidate must be recording, connected, descriptor-ready and not reconnecting, and
     * must not be in RESTARTING or GRACE_PERIOD. Stalls reported in those states are therefore
     * ignored, and rates measured in them are passed on as not queue-safe.
     */
    private fun isRestartCandidateReady(): Boolean {
        return listener.isRecording() &&
            listener.isDeviceConnected() &&
            listener.isDescriptorReady() &&
            !listener.isReconnecting() &&
            state != State.RESTARTING &&
            state != State.GRACE_PERIOD
    }

    /**
     * The when is exhaustive, so adding a RestartReason value requires a branch here.
     */
    private fun RestartReason.toDomainReason(): PpgRecoveryReason = when (this) {
        RestartReason.DESCRIPTOR_RESTORED -> PpgRecoveryReason.DESCRIPTOR_RESTORED
        RestartReason.RECONNECTED -> PpgRecoveryReason.RECONNECTED
        RestartReason.STREAM_STALL -> PpgRecoveryReason.STREAM_STALL
        RestartReason.LOW_SAMPLE_RATE -> PpgRecoveryReason.LOW_SAMPLE_RATE
        RestartReason.MANUAL -> PpgRecoveryReason.MANUAL
    }

    /**
     * If the phase is not RECORDING, the domain state is replaced by a default state driven
     * through StartRequested and TransportStarted. Earlier counters and generation are discarded
     * along with the effects, so no start command is issued.
     */
    private fun ensureDomainRecording() {
        if (domainState.phase == PpgRecordingPhase.RECORDING) return
        val starting = decisionEngine.reduce(
            PpgDomainState(),
            PpgDomainEvent.StartRequested(scheduler.nowMs())
        ).state
        domainState = decisionEngine.reduce(
            starting,
            PpgDomainEvent.TransportStarted(
                nowMillis = scheduler.nowMs(),
                generation = starting.activeGeneration
            )
        ).state
    }

    /**
     * Applies the event to the current state, stores the new state and returns the decision so the
     * caller can act on its effects.
     */
    private fun reduce(event: PpgDomainEvent): PpgDecision {
        return decisionEngine.reduce(domainState, event).also { domainState = it.state }
    }

    /**
     * A RequestBleReconnect effect takes priority and returns true. Otherwise a restart needs both
     * ScheduleRecovery and SendStopCommand, and only the first ScheduleRecovery is used. When the
     * stop succeeds, executeDelayedStart is scheduled with that effect's generation, attempt and
     * delay.
     */
    private fun interpretRecoveryDecision(
        decision: PpgDecision,
        reason: RestartReason
    ): Boolean {
        if (decision.effects.isNotEmpty()) {
            diagnostics.info(
                "PPG_DECISION effects=${decision.effects.joinToString { it::class.simpleName.orEmpty() }} " +
                    "attempt=${decision.state.recoveryAttempt} " +
                    "mode=${if (decision.state.degradedPhysicalMode) "DEGRADED_PHYSICAL_MODE" else "NORMAL"} " +
                    "generation=${decision.state.activeGeneration}"
            )
        }
        decision.effects
            .filterIsInstance<PpgEffect.RequestBleReconnect>()
            .firstOrNull()
            ?.let {
                diagnostics.warn(
                    "Physical device-mode profile persisted; escalating to connection recovery"
                )
                listener.onConnectionRecoveryRequired(
                    ConnectionRecoveryReason.SUSPECTED_DEVICE_MODE
                )
                return true
            }

        val scheduled = decision.effects.filterIsInstance<PpgEffect.ScheduleRecovery>()
            .firstOrNull() ?: return false
        // A ScheduleRecovery effect without a stop command returns false and schedules nothing.
        val stop = decision.effects.any { it is PpgEffect.SendStopCommand }
        if (!stop) return false

        setState(State.RESTARTING)
        diagnostics.restartRequested(reason, scheduled.generation)
        diagnostics.warn(
            "PPG recovery started: reason=$reason, generation=${scheduled.generation}"
        )
        // If the stop fails, the domain is set back to a running transport with no recovery, and
        // the public state replaces RESTARTING.
        if (transportController.stop()) {
            scheduler.schedule(scheduled.delayMillis) {
                executeDelayedStart(scheduled.generation, scheduled.attempt, reason)
            }
            return true
        }
        diagnostics.warn("PPG recovery aborted: stop command failed, reason=$reason")
        domainState = domainState.copy(
            transport = PpgTransportState.RUNNING,
            recovery = PpgRecoveryState.NONE
        )
        restoreStateAfterFailure()
        return false
    }

    /**
     * Does nothing when the state is unchanged, so the log and the listener see only real
     * transitions.
     */
    private fun setState(newState: State) {
        if (state == newState) return
        val oldState = state
        state = newState
        diagnostics.info("PPG recovery state changed: $oldState -> $newState")
        listener.onRecoveryStateChanged(newState)
    }
}

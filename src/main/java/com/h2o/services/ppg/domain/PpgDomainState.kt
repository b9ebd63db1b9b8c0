/*
 * Holds one immutable snapshot of PPG recording state: phase, transport, recovery, counters,
 * timestamps and flags.
 */
package com.h2o.services.ppg.domain

/**
 * Every property is a read-only val with a default, so a no-argument instance is idle, stopped and
 * not recovering, with zero counters, null timestamps and false flags; changes produce new
 * instances through copy.
 */
data class PpgDomainState(
    val phase: PpgRecordingPhase = PpgRecordingPhase.IDLE,
    val transport: PpgTransportState = PpgTransportState.STOPPED,
    val recovery: PpgRecoveryState = PpgRecoveryState.NONE,
    val recoveryAttempt: Int = 0,
    val activeGeneration: Long = 0L,
    val lastPacketAtMillis: Long? = null,
    val effectiveSampleRateHz: Double? = null,
    val consecutiveLowRateWindows: Int = 0,
    val consecutiveDeviceModeWindows: Int = 0,
    val physicalModeTransportRestarts: Int = 0,
    val physicalModeEscalationIssued: Boolean = false,
    val degradedPhysicalMode: Boolean = false,
    val lastRestartAtMillis: Long? = null,
    val stopRequested: Boolean = false
)

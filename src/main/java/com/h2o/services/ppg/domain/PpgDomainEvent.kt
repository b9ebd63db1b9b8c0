/*
 * Defines the closed set of events fed into the PPG domain, each an immutable data value stamped
 * with a millisecond time. Being sealed, a `when` over these events can be checked for
 * exhaustiveness. Several events carry a generation number, the same kind of value passed to the
 * scheduling calls of PpgDomainPorts.
 */
package com.h2o.services.ppg.domain

sealed interface PpgDomainEvent {
    data class StartRequested(val nowMillis: Long) : PpgDomainEvent
    data class TransportStarted(val nowMillis: Long, val generation: Long) : PpgDomainEvent
    data class PacketReceived(val receivedAtMillis: Long, val generation: Long) : PpgDomainEvent
    /**
     * queueSafe defaults to true, so a producer that omits it reports the measurement as
     * queue-safe.
     */
    data class EffectiveRateMeasured(
        val rateHz: Double,
        val measuredAtMillis: Long,
        val generation: Long,
        val queueSafe: Boolean = true
    ) : PpgDomainEvent
    data class MonitoringTick(val nowMillis: Long, val generation: Long) : PpgDomainEvent
    data class StopRequested(val nowMillis: Long, val reason: PpgStopReason) : PpgDomainEvent
    data class ServiceShutdown(val nowMillis: Long) : PpgDomainEvent
    /**
     * bypassCooldown defaults to false unless the requester sets it.
     */
    data class RecoveryRequested(
        val reason: PpgRecoveryReason,
        val nowMillis: Long,
        val bypassCooldown: Boolean = false
    ) : PpgDomainEvent
    data class RecoveryTimerElapsed(
        val nowMillis: Long,
        val attempt: Int,
        val generation: Long
    ) : PpgDomainEvent
    data class RecoverySucceeded(val nowMillis: Long, val generation: Long) : PpgDomainEvent
    data class RecoveryFailed(val nowMillis: Long, val generation: Long) : PpgDomainEvent
    data class FinalizationCompleted(val nowMillis: Long) : PpgDomainEvent
    data class BleDisconnected(val nowMillis: Long) : PpgDomainEvent
}

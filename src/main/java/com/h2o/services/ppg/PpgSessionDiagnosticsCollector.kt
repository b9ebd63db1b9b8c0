package com.h2o.services.ppg

/**
 * Holds no state; every collect calls the three suppliers again, so each report reflects the
 * values at that moment.
 */
class PpgSessionDiagnosticsCollector(
    private val getStatistics: () -> StatisticsSnapshot,
    private val getDelivery: () -> DeliverySnapshot,
    private val getQueueDropped: () -> Long
) {
    data class StatisticsSnapshot(
        val rawCallbacks: Long,
        val appendedPackets: Long,
        val rejectedPackets: Long
    )

    data class DeliverySnapshot(
        val effectiveRateHz: Double,
        val maxGapMs: Long,
        val largeGaps: Long,
        val gapPacketEquivalent: Long,
        val stalls: Long,
        val totalStallMs: Long
    )

    /**
     * The suppliers are read in turn: statistics, then delivery, then queue drops. The fields can
     * therefore come from slightly different moments rather than one atomic view.
     */
    fun collect(): PpgSessionDiagnosticsReporter.Snapshot {
        val statistics = getStatistics()
        val delivery = getDelivery()
        return PpgSessionDiagnosticsReporter.Snapshot(
            rawCallbacks = statistics.rawCallbacks,
            appendedPackets = statistics.appendedPackets,
            rejectedPackets = statistics.rejectedPackets,
            effectiveRateHz = delivery.effectiveRateHz,
            maxGapMs = delivery.maxGapMs,
            largeGaps = delivery.largeGaps,
            gapPacketEquivalent = delivery.gapPacketEquivalent,
            stalls = delivery.stalls,
            totalStallMs = delivery.totalStallMs,
            queueDropped = getQueueDropped()
        )
    }
}

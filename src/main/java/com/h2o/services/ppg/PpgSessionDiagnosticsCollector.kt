/*
 * Gathers one PPG session summary by reading packet statistics, delivery timing and the queue drop
 * count from three supplied functions, then copying them into a reporter Snapshot; the collector
 * keeps no state, so each collect reflects whatever the suppliers return at that moment.
 */
package com.h2o.services.ppg

class PpgSessionDiagnosticsCollector(
    private val readStatisticsSnapshot: () -> StatisticsSnapshot,
    private val readDeliverySnapshot: () -> DeliverySnapshot,
    private val readDroppedCount: () -> Long
) {
    data class StatisticsSnapshot(
        val rawCallbacks: Long,
        val appendedPackets: Long,
        val rejectedPackets: Long
    )

    data class DeliverySnapshot(
        val effectiveSampleRateHz: Double,
        val maxGapMs: Long,
        val largeGapCount: Long,
        val estimatedGapPacketEquivalent: Long,
        val stallCount: Long,
        val totalStallDurationMs: Long
    )

    /**
     * Each supplier is called once per collect, statistics first and the drop count last; these
     * are separate reads, so nothing here ties them to a single instant.
     */
    fun collect(): PpgSessionDiagnosticsReporter.Snapshot {
        val statistics = readStatisticsSnapshot()
        val delivery = readDeliverySnapshot()
        return PpgSessionDiagnosticsReporter.Snapshot(
            rawCallbacks = statistics.rawCallbacks,
            appendedPackets = statistics.appendedPackets,
            rejectedPackets = statistics.rejectedPackets,
            effectiveRateHz = delivery.effectiveSampleRateHz,
            maxGapMs = delivery.maxGapMs,
            largeGaps = delivery.largeGapCount,
            gapPacketEquivalent = delivery.estimatedGapPacketEquivalent,
            stalls = delivery.stallCount,
            totalStallMs = delivery.totalStallDurationMs,
            queueDropped = readDroppedCount()
        )
    }
}

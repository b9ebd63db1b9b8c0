/*
 * Holds the computed delivery figures; estimatedGapPacketEquivalent counts packets inferred
 * missing from gaps longer than one expected interval.
 */
package com.h2o.services.ppg

data class PpgDeliverySnapshot(
    val packetCount: Long,
    val sampleCount: Long,
    val averageGapMs: Double,
    val maxGapMs: Long,
    val largeGapCount: Long,
    val estimatedGapPacketEquivalent: Long,
    val effectiveSampleRateHz: Double,
    val stallCount: Long,
    val totalStallDurationMs: Long
)

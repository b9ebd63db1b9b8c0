/*
 * Tracks PPG packet arrival timing under one lock. start resets every counter, registerPacket adds
 * up gaps between consecutive timestamps, and registerStall adds stall time. snapshot turns these
 * totals into averages and an effective sample rate. A zero startedAtMs or lastPacketAtMs means
 * unset, so the first packet only sets the baseline for gaps.
 */
package com.h2o.services.ppg

class PpgDeliveryMonitor(
    private val samplesPerPacket: Int = 10,
    private val expectedPacketIntervalMs: Long = 100L,
    private val largeGapThresholdMs: Long = 250L
) {
    private val lock = Any()

    private var startedAtMs: Long = 0L
    private var lastPacketAtMs: Long = 0L
    private var packetCount: Long = 0L
    private var sampleCount: Long = 0L
    private var totalGapMs: Long = 0L
    private var gapCount: Long = 0L
    private var maxGapMs: Long = 0L
    private var largeGapCount: Long = 0L
    private var estimatedMissingPackets: Long = 0L
    private var stallCount: Long = 0L
    private var totalStallDurationMs: Long = 0L

    fun start(timestampMs: Long = System.currentTimeMillis()) {
        synchronized(lock) {
            startedAtMs = timestampMs
            lastPacketAtMs = 0L
            packetCount = 0L
            sampleCount = 0L
            totalGapMs = 0L
            gapCount = 0L
            maxGapMs = 0L
            largeGapCount = 0L
            estimatedMissingPackets = 0L
            stallCount = 0L
            totalStallDurationMs = 0L
        }
    }

    /**
     * Restarts the rate window at the current wall-clock time instead of leaving it unset.
     */
    fun reset() {
        start()
    }

    fun registerPacket(timestampMs: Long, receivedSampleCount: Int = samplesPerPacket) {
        synchronized(lock) {
            // Without a prior start, the first packet's timestamp becomes the start of the rate
            // window.
            if (startedAtMs == 0L) {
                startedAtMs = timestampMs
            }

            val previousPacketAt = lastPacketAtMs
            if (previousPacketAt != 0L) {
                val gapMs = timestampMs - previousPacketAt
                // A negative gap from an out-of-order timestamp is left out of the gap stats. The
                // packet is still counted and its timestamp still becomes the new baseline.
                if (gapMs >= 0L) {
                    totalGapMs += gapMs
                    gapCount++
                    if (gapMs > maxGapMs) {
                        maxGapMs = gapMs
                    }
                    if (gapMs > largeGapThresholdMs) {
                        largeGapCount++
                    }
                    // Gaps spanning several expected intervals count the skipped packets
                    val estimatedGaps = gapMs / expectedPacketIntervalMs
                    // Integer division: with a 100 ms interval, a 350 ms gap gives 3 and adds 2
                    // missing packets, while a 199 ms gap gives 1 and adds none.
                    if (estimatedGaps > 1) {
                        estimatedMissingPackets += estimatedGaps - 1
                    }
                }
            }

            lastPacketAtMs = timestampMs
            packetCount++
            sampleCount += receivedSampleCount
        }
    }

    fun registerStall(durationMs: Long) {
        synchronized(lock) {
            stallCount++
            totalStallDurationMs += durationMs.coerceAtLeast(0L)
        }
    }

    fun snapshot(nowMs: Long = System.currentTimeMillis()): PpgDeliverySnapshot {
        synchronized(lock) {
            // Example: 500 samples 5000 ms after start give 100 Hz. A nowMs earlier than the start
            // is clamped to zero elapsed time, which reports 0 Hz.
            val elapsedSeconds = if (startedAtMs == 0L) {
                0.0
            } else {
                ((nowMs - startedAtMs).coerceAtLeast(0L)) / 1000.0
            }
            return PpgDeliverySnapshot(
                packetCount = packetCount,
                sampleCount = sampleCount,
                averageGapMs = if (gapCount > 0) totalGapMs.toDouble() / gapCount.toDouble() else 0.0,
                maxGapMs = maxGapMs,
                largeGapCount = largeGapCount,
                estimatedGapPacketEquivalent = estimatedMissingPackets,
                effectiveSampleRateHz = if (elapsedSeconds > 0.0) sampleCount.toDouble() / elapsedSeconds else 0.0,
                stallCount = stallCount,
                totalStallDurationMs = totalStallDurationMs
            )
        }
    }
}

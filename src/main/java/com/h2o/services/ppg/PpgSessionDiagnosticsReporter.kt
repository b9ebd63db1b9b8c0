/*
 * Turns a session Snapshot into a single info-level log line sent through AppLogger under the
 * given tag, with one key=value pair per field in a fixed order.
 */
package com.h2o.services.ppg

import com.h2o.logging.AppLogger
import java.util.Locale

class PpgSessionDiagnosticsReporter(
    private val tag: String = "H2O PpgSessionDiagnosticsReporter"
) {
    data class Snapshot(
        val rawCallbacks: Long,
        val appendedPackets: Long,
        val rejectedPackets: Long,
        val effectiveRateHz: Double,
        val maxGapMs: Long,
        val largeGaps: Long,
        val gapPacketEquivalent: Long,
        val stalls: Long,
        val totalStallMs: Long,
        val queueDropped: Long
    )

    fun report(snapshot: Snapshot) {
        /**
         * Locale.US keeps the rate's decimal separator a dot on any device locale; %.2f rounds it
         * to two places, so 24.987 logs as effectiveRate=24.99Hz, while every count prints in full
         * through %d.
         */
        AppLogger.i(
            tag,
            String.format(
                Locale.US,
                "PPG session summary: rawCallbacks=%d, appendedPackets=%d, rejectedPackets=%d, " +
                    "effectiveRate=%.2fHz, maxGapMs=%d, largeGaps=%d, gapPacketEquivalent=%d, " +
                    "stalls=%d, totalStallMs=%d, queueDropped=%d",
                snapshot.rawCallbacks,
                snapshot.appendedPackets,
                snapshot.rejectedPackets,
                snapshot.effectiveRateHz,
                snapshot.maxGapMs,
                snapshot.largeGaps,
                snapshot.gapPacketEquivalent,
                snapshot.stalls,
                snapshot.totalStallMs,
                snapshot.queueDropped
            )
        )
    }
}

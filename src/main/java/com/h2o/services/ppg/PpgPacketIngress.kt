/*
 * Filters incoming PPG notification callbacks and passes correctly sized packets on while
 * accepting and recording are both on. recordRawCallback only counts callbacks and stamps their
 * times. processRecordedPpgPacket repeats the size check, applies both gates, measures the gap
 * since the last accepted packet and logs large gaps at most once per 5 s. It then hands the
 * packet to the publish and enqueue callbacks. Counters and timestamps live in atomics and
 * volatile fields that snapshot reads.
 */
package com.h2o.services.ppg

import com.h2o.logging.AppLogger
import java.util.concurrent.atomic.AtomicLong

class PpgPacketIngress(
    private val expectedPacketSize: Int,
    private val callbackGapWarningMs: Long,
    private val isAccepting: () -> Boolean,
    private val isRecording: () -> Boolean,
    private val enqueueAcceptedPacket: (ByteArray, Long) -> Boolean,
    private val publishAcceptedStreamPacket: (receivedAt: Long) -> Unit
) {
    private val tag = "H2O PpgPacketIngress"
    private val largeGapLogIntervalMs = 5_000L
    private val totalRawCallbacks = AtomicLong(0)
    private val ppgSizedRawCallbacks = AtomicLong(0)

    /**
     * A value of 0 in this and the other timestamp fields means nothing has been recorded since
     * construction or the last reset.
     */
    @Volatile
    private var lastAnyRawCallbackAt: Long = 0L

    @Volatile
    private var lastPpgSizedRawCallbackAt: Long = 0L

    @Volatile
    private var lastAcceptedPpgCallbackAt: Long = 0L

    @Volatile
    private var lastLargeGapLogAt: Long = 0L

    data class Result(
        val isPpgSizedPacket: Boolean,
        val accepted: Boolean,
        val receivedAt: Long,
        val gapMs: Long?
    )

    data class Snapshot(
        val totalRawCallbacks: Long,
        val ppgSizedCallbacks: Long,
        val lastAnyRawCallbackAt: Long,
        val lastPpgSizedRawCallbackAt: Long,
        val lastAcceptedPpgCallbackAt: Long
    )

    /**
     * Only the raw counters and timestamps change here; the Result always has accepted false and
     * gapMs null, so acceptance comes from processRecordedPpgPacket alone.
     */
    fun recordRawCallback(
        value: ByteArray,
        receivedAt: Long = System.currentTimeMillis()
    ): Result {
        totalRawCallbacks.incrementAndGet()
        lastAnyRawCallbackAt = receivedAt

        val isPpgSized = value.size == expectedPacketSize
        if (isPpgSized) {
            ppgSizedRawCallbacks.incrementAndGet()
            lastPpgSizedRawCallbackAt = receivedAt
        }

        return Result(
            isPpgSizedPacket = isPpgSized,
            accepted = false,
            receivedAt = receivedAt,
            gapMs = null
        )
    }

    fun processRecordedPpgPacket(
        value: ByteArray,
        receivedAt: Long
    ): Result {
        val isPpgSized = value.size == expectedPacketSize
        if (!isPpgSized) {
            return Result(
                isPpgSizedPacket = false,
                accepted = false,
                receivedAt = receivedAt,
                gapMs = null
            )
        }

        // Both gates must be true. A sized packet that arrives while either is off leaves the gap
        // timing untouched, so the next accepted packet measures its gap from the last one that
        // passed.
        if (!isAccepting() || !isRecording()) {
            return Result(
                isPpgSizedPacket = true,
                accepted = false,
                receivedAt = receivedAt,
                gapMs = null
            )
        }

        val previousAcceptedTimestamp = lastAcceptedPpgCallbackAt
        // For example, a previous accepted packet at 1000 and receivedAt 1250 give gapMs 250; the
        // first accepted packet after construction or resetAcceptedTiming gets null.
        val gapMs = if (previousAcceptedTimestamp != 0L) {
            receivedAt - previousAcceptedTimestamp
        } else {
            null
        }

        // Warns only when the gap reaches callbackGapWarningMs and at least 5000 ms have passed
        // since the last warning; while lastLargeGapLogAt is 0, the first qualifying gap warns
        // once receivedAt is 5000 or more.
        if (gapMs != null &&
            gapMs >= callbackGapWarningMs &&
            receivedAt - lastLargeGapLogAt >= largeGapLogIntervalMs
        ) {
            lastLargeGapLogAt = receivedAt
            AppLogger.w(tag, "Large PPG callback gap: ${gapMs}ms")
        }

        // The timestamp is stored and publishAcceptedStreamPacket is called before
        // enqueueAcceptedPacket. A packet that enqueueAcceptedPacket then rejects still counts for
        // gap timing and delivery.
        lastAcceptedPpgCallbackAt = receivedAt
        publishAcceptedStreamPacket(receivedAt)

        val accepted = enqueueAcceptedPacket(value, receivedAt)
        return Result(
            isPpgSizedPacket = true,
            accepted = accepted,
            receivedAt = receivedAt,
            gapMs = gapMs
        )
    }

    fun reset() {
        totalRawCallbacks.set(0L)
        ppgSizedRawCallbacks.set(0L)
        lastAnyRawCallbackAt = 0L
        lastPpgSizedRawCallbackAt = 0L
        resetAcceptedTiming()
    }

    /**
     * Clears only the gap timing and the log throttle and keeps the raw counts, so the next
     * accepted packet starts with a null gap.
     */
    fun resetAcceptedTiming() {
        lastAcceptedPpgCallbackAt = 0L
        lastLargeGapLogAt = 0L
    }

    fun snapshot(): Snapshot {
        return Snapshot(
            totalRawCallbacks = totalRawCallbacks.get(),
            ppgSizedCallbacks = ppgSizedRawCallbacks.get(),
            lastAnyRawCallbackAt = lastAnyRawCallbackAt,
            lastPpgSizedRawCallbackAt = lastPpgSizedRawCallbackAt,
            lastAcceptedPpgCallbackAt = lastAcceptedPpgCallbackAt
        )
    }
}

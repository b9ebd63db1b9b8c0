/*
 * Counts PPG packet handling outcomes in five counters guarded by a single lock. Each register
 * call updates its counters atomically, and snapshot copies all five under the same lock, so the
 * values in a snapshot always agree with each other.
 */
package com.h2o.services.ppg

internal class PpgStatistics {

    private var rawCallbacks = 0L
    private var parsedPackets = 0L
    private var appendedPackets = 0L
    private var rejectedPackets = 0L
    private var failedAppends = 0L

    private val lock = Any()

    fun registerRawCallback() {
        synchronized(lock) {
            rawCallbacks++
        }
    }

    fun registerAppended() {
        // An appended packet also counts as parsed, and it clears failedAppends, so that counter
        // holds only consecutive append failures: three rejects then one append gives 3, then 0.
        synchronized(lock) {
            parsedPackets++
            appendedPackets++
            failedAppends = 0L
        }
    }

    fun registerParseRejected() {
        // A parse rejection leaves parsedPackets unchanged; registerFailed has the same effect.
        synchronized(lock) {
            rejectedPackets++
        }
    }

    fun registerAppendRejected() {
        synchronized(lock) {
            parsedPackets++
            rejectedPackets++
            failedAppends++
        }
    }

    fun registerFailed(){
        synchronized(lock) {
            rejectedPackets++
        }
    }

    fun reset() {
        synchronized(lock) {
            rawCallbacks = 0L
            parsedPackets = 0L
            appendedPackets = 0L
            rejectedPackets = 0L
            failedAppends = 0L
        }
    }

    fun snapshot(): PpgStatisticsSnapshot {
        synchronized(lock) {
            return PpgStatisticsSnapshot(
                rawCallbacks = rawCallbacks,
                parsedPackets = parsedPackets,
                appendedPackets = appendedPackets,
                rejectedPackets = rejectedPackets,
                failedAppends = failedAppends
            )
        }
    }
}

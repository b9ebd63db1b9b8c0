/*
 * Detects a stalled PPG stream by recording the time of the last packet and comparing the time
 * elapsed since then with stallTimeoutMs.
 */
package com.h2o.services.ppg

class PpgStreamMonitor(
    private val stallTimeoutMs: Long = 15000L
) {
    private var totalStallDurationMs: Long = 0L
    private var stallCount: Long = 0L
    /**
     * A value of 0 means not started, so both queries return false or 0; volatile so readers on
     * other threads see the latest value.
     */
    @Volatile
    private var lastPacketTime: Long = 0L

    fun start(timestamp: Long = System.currentTimeMillis()) {
        lastPacketTime = timestamp
    }

    fun registerPacket(timestamp: Long = System.currentTimeMillis()) {
        lastPacketTime = timestamp
    }

    fun shouldRestart(timestamp: Long = System.currentTimeMillis()): Boolean {
        val lastPacket = lastPacketTime
        if (lastPacket == 0L) return false
        // The comparison is strict: with the default of 15000, a gap of exactly 15000 ms is not a
        // stall, but 15001 ms is.
        return (timestamp - lastPacket) > stallTimeoutMs
    }

    fun reset() {
        lastPacketTime = 0L
    }

    fun getSilenceDurationMs(timestamp: Long = System.currentTimeMillis()): Long {
        val lastPacket = lastPacketTime
        if (lastPacket == 0L) return 0L
        return timestamp - lastPacket
    }
}

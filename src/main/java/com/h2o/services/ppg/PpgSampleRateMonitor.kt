package com.h2o.services.ppg

/**
 * Monitors PPG sample rate to detect if the actual rate matches
 * the expected hardware rate.
 */
class PpgSampleRateMonitor(
    /** Expected sample rate in Hz */
    val expectedSampleRateHz: Double = 100.0,

    /** Minimum acceptable sample rate in Hz - below this the rate is reported as not acceptable */
    private val minAcceptableSampleRateHz: Double = 90.0
) {
    // Packets/samples counted since the last rate calculation.
    private var packetsSinceCheck = 0L
    private var samplesSinceCheck = 0L
    // Timestamp when the current counting window started.
    private var lastCheckTime = 0L

    /** Starts a new counting window at the current or provided timestamp. */
    fun start(nowMs: Long = System.currentTimeMillis()) {
        packetsSinceCheck = 0
        samplesSinceCheck = 0
        lastCheckTime = nowMs
    }

    /** Registers arrival of one PPG packet carrying [sampleCount] samples. */
    fun registerPacket(sampleCount: Int) {
        packetsSinceCheck++
        samplesSinceCheck += sampleCount
    }

    /**
     * Calculates the average sample rate since the last check.
     * Returns null if not enough data has been collected.
     *
     * @param nowMs Current timestamp in milliseconds
     * @return PpgRateResult with detailed rate information, or null if insufficient data
     */
    fun calculate(nowMs: Long = System.currentTimeMillis()): PpgRateResult? {
        // A zero lastCheckTime marks "not started". The first call only opens a window, so a rate
        // needs at least two calls. Packets registered before that first call are discarded by
        // start().
        if (lastCheckTime == 0L) {
            // First call - initialize
            start(nowMs)
            return null
        }

        // Example: 230 samples over 2500 ms gives 2.5 s and 92 samples/s, which is acceptable
        // against the 90 Hz minimum.
        val elapsedSeconds = (nowMs - lastCheckTime) / 1000.0
        // Returns on zero or negative elapsed time (same millisecond, or a clock stepping back)
        // without resetting. The counts roll into the next window.
        if (elapsedSeconds <= 0) {
            return null // Avoid division by zero
        }

        val packetsPerSecond = packetsSinceCheck / elapsedSeconds
        val samplesPerSecond = samplesSinceCheck / elapsedSeconds

        val result = PpgRateResult(
            sampleRate = samplesPerSecond,
            packetRate = packetsPerSecond,
            samples = samplesSinceCheck,
            packets = packetsSinceCheck,
            intervalSeconds = elapsedSeconds,
            isRateAcceptable = samplesPerSecond >= minAcceptableSampleRateHz
        )

        // Reset counters for next measurement window
        packetsSinceCheck = 0
        samplesSinceCheck = 0
        // The next window starts exactly at this measurement, so consecutive windows leave no gap.
        lastCheckTime = nowMs

        return result
    }

    /** Clears all counters and timestamps. */
    fun reset() {
        packetsSinceCheck = 0
        samplesSinceCheck = 0
        // Zeroing the timestamp makes the next calculate() re-initialize instead of measuring
        // against a stale start.
        lastCheckTime = 0
    }
}

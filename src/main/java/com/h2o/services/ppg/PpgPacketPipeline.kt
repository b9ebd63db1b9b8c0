/*
 * Runs each PPG packet through the injected processPacket function, times the call, and routes the
 * outcome to statistics and rate counters. Appended results feed the sample-rate and UI-rate
 * counters with the packet's own sample count. Parse rejections, append rejections and failures
 * each update their own statistic and log a throttled summary. onPacketAccepted is a separate
 * entry that registers stream and delivery counts using the fixed sampleCountPerPacket rather than
 * a parsed count.
 */
package com.h2o.services.ppg

import com.h2o.logging.AppLogger
import java.util.Locale

class PpgPacketPipeline(
    private val processPacket: (ByteArray, Long) -> PpgPacketResult,
    private val registerStreamPacket: (Long) -> Unit,
    private val registerDeliveryPacket: (Long, Int) -> Unit,
    private val registerSampleRatePacket: (Int) -> Unit,
    private val registerUiRatePacket: (Int) -> Unit,
    private val sampleCountPerPacket: Int,
    private val nanoTime: () -> Long = System::nanoTime,
    private val logWarning: (String) -> Unit = { message -> AppLogger.w(TAG, message) },
    private val logError: (String, Throwable) -> Unit = { message, error ->
        AppLogger.e(TAG, message, error)
    }
) {
    private val statistics = PpgStatistics()

    fun onPacketAccepted(receivedAt: Long) {
        registerStreamPacket(receivedAt)
        registerDeliveryPacket(receivedAt, sampleCountPerPacket)
    }

    fun process(value: ByteArray, packetTimestamp: Long) {
        statistics.registerRawCallback()

        val startedAtNanos = nanoTime()
        val result = processPacket(value, packetTimestamp)
        // The nanosecond difference becomes fractional milliseconds: 7_300_000 ns gives 7.3, which
        // exceeds the 5.0 ms threshold and logs as 7.30ms. Locale.US keeps a decimal point
        // whatever the device locale.
        val elapsedMs = (nanoTime() - startedAtNanos) / 1_000_000.0

        if (elapsedMs > SLOW_PROCESSING_THRESHOLD_MS) {
            logWarning("Slow PPG packet processing: ${"%.2f".format(Locale.US, elapsedMs)}ms")
        }

        when (result) {
            is PpgPacketResult.Appended -> handleAppended(result)
            is PpgPacketResult.ParseRejected -> handleParseRejected(result)
            PpgPacketResult.AppendRejected -> handleAppendRejected()
            is PpgPacketResult.Failed -> handleFailed(result)
        }
    }

    fun resetStatistics() {
        statistics.reset()
    }

    fun statisticsSnapshot(): PpgStatisticsSnapshot = statistics.snapshot()

    private fun handleAppended(result: PpgPacketResult.Appended) {
        statistics.registerAppended()
        registerSampleRatePacket(result.sampleCount)
        registerUiRatePacket(result.sampleCount)
    }

    private fun handleParseRejected(result: PpgPacketResult.ParseRejected) {
        statistics.registerParseRejected()
        // The snapshot is taken after the register call, so the count that shouldLogRejected
        // checks already includes this packet.
        val snapshot = statistics.snapshot()

        if (shouldLogRejected(snapshot)) {
            logWarning("PPG parse rejected: ${summarize(snapshot)}, value=${result.parsedValue}")
        }
    }

    private fun handleAppendRejected() {
        statistics.registerAppendRejected()
        val snapshot = statistics.snapshot()

        if (shouldLogRejected(snapshot)) {
            logWarning(
                "PPG append rejected: ${summarize(snapshot)}, " +
                    "failedAppends=${snapshot.failedAppends}"
            )
        }
    }

    private fun handleFailed(result: PpgPacketResult.Failed) {
        statistics.registerFailed()
        val snapshot = statistics.snapshot()

        if (shouldLogRejected(snapshot)) {
            logError("Unable to process RAW PPG packet: ${summarize(snapshot)}", result.error)
        }
    }

    // With an interval of 100, counts 1, 100, 200 and so on are logged, while 2 through 99 stay
    // silent.
    private fun shouldLogRejected(snapshot: PpgStatisticsSnapshot): Boolean =
        // The first rejected packet is always logged, then every REJECT_LOG_INTERVAL-th one.
        snapshot.rejectedPackets == 1L ||
            snapshot.rejectedPackets % REJECT_LOG_INTERVAL == 0L

    private fun summarize(snapshot: PpgStatisticsSnapshot): String =
        "raw=${snapshot.rawCallbacks}, parsed=${snapshot.parsedPackets}, " +
            "appended=${snapshot.appendedPackets}, rejected=${snapshot.rejectedPackets}"

    companion object {
        private const val TAG = "H2O PpgPacketPipeline"
        private const val SLOW_PROCESSING_THRESHOLD_MS = 5.0
        private const val REJECT_LOG_INTERVAL = 100L
    }
}

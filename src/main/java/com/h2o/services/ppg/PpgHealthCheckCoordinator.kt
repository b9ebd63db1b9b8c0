/*
 * Turns periodic ticks into PPG stream diagnostics. Each check reads live state through the
 * injected lambdas, logs what it finds and hands the results to callbacks rather than acting
 * itself. handleStreamCheck gates on recording and link state and asks shouldStreamRestart before
 * it reports a stall. handleSampleRateCheck logs a rate result and a delivery snapshot and reports
 * the measured rate. Both methods catch every Exception, so a failing supplier only produces an
 * error log.
 */
package com.h2o.services.ppg

import com.h2o.logging.AppLogger
import java.util.Locale

/**
 * Holds no state of its own: every input is a lambda evaluated on each call, so results reflect
 * the caller's state at that moment.
 */
internal class PpgHealthCheckCoordinator(
    private val isRecording: () -> Boolean,
    private val isConnected: () -> Boolean,
    private val isDescriptorReady: () -> Boolean,
    private val isBluetoothAvailable: () -> Boolean,
    private val isReconnecting: () -> Boolean,
    private val shouldStreamRestart: () -> Boolean,
    private val silenceDurationMs: () -> Long,
    private val ingressSnapshot: () -> PpgPacketIngress.Snapshot,
    private val calculateSampleRate: () -> PpgRateResult?,
    private val expectedSampleRateHz: () -> Double,
    private val deliverySnapshot: () -> PpgDeliverySnapshot,
    private val queueSize: () -> Int,
    private val droppedQueuePackets: () -> Long,
    private val onStreamStallDetected: (Long) -> Unit,
    private val onStreamStalled: (silenceDurationMs: Long, snapshot: PpgPacketIngress.Snapshot) -> Unit,
    private val onSampleRateMeasured: (actualSampleRate: Double, expectedSampleRate: Double, queueSize: Int) -> Unit
) {
    private val tag = "H2O PpgHealthCheckCoordinator"

    fun handleStreamCheck(now: Long = System.currentTimeMillis()) {
        try {
            // All four gates must pass, so silence during a reconnect or with Bluetooth off never
            // counts as a stall.
            if (!isRecording() || isReconnecting() || !isConnected() || !isBluetoothAvailable()) {
                return
            }

            // The stall decision itself belongs to shouldStreamRestart; this method only reports
            // it.
            if (!shouldStreamRestart()) {
                return
            }

            val silence = silenceDurationMs()
            // This callback fires before diagnostics are gathered and before onStreamStalled.
            onStreamStallDetected(silence)

            val rawDiag = ingressSnapshot()
            // -1 marks "no raw callback seen yet"
            val anyRawAgeMs = if (rawDiag.lastAnyRawCallbackAt == 0L) -1L else now - rawDiag.lastAnyRawCallbackAt
            // A zero timestamp means no PPG-sized callback yet; for example, now=10000 and
            // last=7500 gives 2500, while last=0 gives -1.
            val ppgRawAgeMs = if (rawDiag.lastPpgSizedRawCallbackAt == 0L) -1L else now - rawDiag.lastPpgSizedRawCallbackAt
            // The connected, descriptorReady and reconnecting values are read again here, so they
            // can differ from the values checked at the gate.
            AppLogger.w(
                tag,
                "PPG stall diagnostics: " +
                        "silenceMs=$silence, " +
                        "lastAnyRawAgeMs=$anyRawAgeMs, " +
                        "lastPpgRawAgeMs=$ppgRawAgeMs, " +
                        "totalRawCallbacks=${rawDiag.totalRawCallbacks}, " +
                        "ppgSizedCallbacks=${rawDiag.ppgSizedCallbacks}, " +
                        "connected=${isConnected()}, " +
                        "descriptorReady=${isDescriptorReady()}, " +
                        "reconnecting=${isReconnecting()}"
            )

            AppLogger.w(tag, "PPG stream stalled: no packets for ${silence}ms")
            onStreamStalled(silence, rawDiag)
        } catch (e: Exception) {
            AppLogger.e(tag, "PPG stream monitor failed", e)
        }
    }

    fun handleSampleRateCheck() {
        try {
            // A null result skips the whole check, including the delivery log.
            val result = calculateSampleRate() ?: return
            // Locale.US keeps a dot as the decimal separator in logs whatever the device locale.
            AppLogger.i(
                tag,
                String.format(
                    Locale.US,
                    "PPG rate check: %.1f samples/s, %.1f packets/s, samples=%d, packets=%d, interval=%.1fs",
                    result.sampleRate,
                    result.packetRate,
                    result.samples,
                    result.packets,
                    result.intervalSeconds
                )
            )
            // Read once, so the callback and the delivery log report the same queue size.
            val queueSizeValue = queueSize()
            onSampleRateMeasured(result.sampleRate, expectedSampleRateHz(), queueSizeValue)
            val snapshot = deliverySnapshot()
            AppLogger.i(
                tag,
                String.format(
                    Locale.US,
                    "PPG delivery: effectiveRate=%.1f Hz, avgGap=%.1f ms, maxGap=%d ms, largeGaps=%d, gapPacketEquivalent=%d, stalls=%d, totalStallMs=%d, queueSize=%d, droppedQueuePackets=%d",
                    snapshot.effectiveSampleRateHz,
                    snapshot.averageGapMs,
                    snapshot.maxGapMs,
                    snapshot.largeGapCount,
                    snapshot.estimatedGapPacketEquivalent,
                    snapshot.stallCount,
                    snapshot.totalStallDurationMs,
                    queueSizeValue,
                    droppedQueuePackets()
                )
            )
        } catch (e: Exception) {
            AppLogger.e(tag, "PPG sample-rate check failed", e)
        }
    }
}

/*
 * Builds its parts in dependency order: the pipeline, then the queue that feeds it, then the
 * ingress that feeds the queue, then a diagnostics collector reading all three. Raw bytes go
 * through the ingress, are enqueued, and are later handed to the pipeline, which calls the
 * caller's processPacket and registers each packet with the four monitors. The public methods only
 * delegate to one part each.
 */
package com.h2o.services.ppg

import com.h2o.logging.AppLogger

// Wires the PPG packet ingress, queue, processing pipeline and diagnostics
// collection together from the caller's monitors and processing policy.
class PpgPacketRuntime(
    arguments: Arguments,
    queueLogInfo: (String) -> Unit = { AppLogger.i(QUEUE_TAG, it) },
) {
    // Declared first because the queue and ingress initializers bind references to it. Kotlin runs
    // property initializers top to bottom, so moving this below them would evaluate the pipeline
    // before it is assigned.
    private val pipeline = PpgPacketPipeline(
        processPacket = arguments.processPacket,
        registerStreamPacket = arguments.streamMonitor::registerPacket,
        registerDeliveryPacket = arguments.deliveryMonitor::registerPacket,
        registerSampleRatePacket = arguments.sampleRateMonitor::registerPacket,
        registerUiRatePacket = arguments.uiRateMonitor::registerPacket,
        sampleCountPerPacket = arguments.sampleCountPerPacket,
    )
    // Packets taken from the queue go to pipeline::process. The same isRecording function is
    // shared with the ingress.
    private val queue = PpgPacketQueue(
        capacity = arguments.queueCapacity,
        drainTimeoutMs = arguments.queueDrainTimeoutMs,
        isRecording = arguments.isRecording,
        processPacket = pipeline::process,
        logInfo = queueLogInfo,
    )
    // Asks the queue whether it is accepting, enqueues accepted packets, and also reports them to
    // the pipeline through onPacketAccepted.
    private val ingress = PpgPacketIngress(
        expectedPacketSize = arguments.expectedPacketSize,
        callbackGapWarningMs = arguments.callbackGapWarningMs,
        isAccepting = queue::isAccepting,
        isRecording = arguments.isRecording,
        enqueueAcceptedPacket = queue::enqueue,
        publishAcceptedStreamPacket = pipeline::onPacketAccepted,
    )
    // Each read copies fields from the pipeline and delivery monitor snapshots into the
    // collector's own snapshot types. The dropped count comes from the queue.
    private val diagnosticsCollector = PpgSessionDiagnosticsCollector(
        readStatisticsSnapshot = {
            val snapshot = pipeline.statisticsSnapshot()
            PpgSessionDiagnosticsCollector.StatisticsSnapshot(
                rawCallbacks = snapshot.rawCallbacks,
                appendedPackets = snapshot.appendedPackets,
                rejectedPackets = snapshot.rejectedPackets,
            )
        },
        readDeliverySnapshot = {
            val snapshot = arguments.deliveryMonitor.snapshot()
            PpgSessionDiagnosticsCollector.DeliverySnapshot(
                effectiveSampleRateHz = snapshot.effectiveSampleRateHz,
                maxGapMs = snapshot.maxGapMs,
                largeGapCount = snapshot.largeGapCount,
                estimatedGapPacketEquivalent = snapshot.estimatedGapPacketEquivalent,
                stallCount = snapshot.stallCount,
                totalStallDurationMs = snapshot.totalStallDurationMs,
            )
        },
        readDroppedCount = queue::droppedCount,
    )

    // Only the isPpgSizedPacket flag of the ingress result is returned; the rest is discarded.
    fun recordRawCallback(value: ByteArray, receivedAt: Long) =
        ingress.recordRawCallback(value, receivedAt).isPpgSizedPacket

    // Only the accepted flag of the ingress result reaches the caller.
    fun processRecordedPpgPacket(value: ByteArray, receivedAt: Long): Boolean =
        ingress.processRecordedPpgPacket(value, receivedAt).accepted

    fun startAccepting() {
        queue.startAccepting()
    }

    fun stopAccepting() {
        queue.stopAccepting()
    }

    fun resetIngress() {
        ingress.reset()
    }

    fun resetAcceptedTiming() {
        ingress.resetAcceptedTiming()
    }

    fun resetStatistics() {
        pipeline.resetStatistics()
    }

    fun ingressSnapshot(): PpgPacketIngress.Snapshot = ingress.snapshot()

    fun queueSize(): Int = queue.size()

    fun droppedCount(): Long = queue.droppedCount()

    // The queue was built with queueDrainTimeoutMs as its drain timeout.
    fun awaitDrain() = queue.awaitDrain()

    fun collectDiagnostics() = diagnosticsCollector.collect()

    // Only the queue is shut down; the ingress and pipeline state are left as they are.
    fun shutdown() {
        queue.shutdown()
    }

    data class Arguments(
        val processPacket: (ByteArray, Long) -> PpgPacketResult,
        val isRecording: () -> Boolean,
        val streamMonitor: PpgStreamMonitor,
        val deliveryMonitor: PpgDeliveryMonitor,
        val sampleRateMonitor: PpgSampleRateMonitor,
        val uiRateMonitor: PpgSampleRateMonitor,
        val sampleCountPerPacket: Int,
        val expectedPacketSize: Int,
        val callbackGapWarningMs: Long,
        val queueCapacity: Int,
        val queueDrainTimeoutMs: Long,
    )

    companion object {
        /**
         * Used only by the default queueLogInfo lambda, which a caller can replace.
         */
        private const val QUEUE_TAG = "H2O PpgPacketQueue"
    }
}

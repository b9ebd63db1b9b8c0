/*
 * Builds a PpgPacketRuntime by combining the callbacks and monitors fixed at construction with the
 * tuning values in a Config. Config checks its bounds when it is constructed and derives the
 * packet byte size. Each create call constructs a new runtime, and every runtime built by one
 * factory shares the same monitor instances.
 */
package com.h2o.services.ppg

/**
 * Builds a [PpgPacketRuntime] from the shared monitors and a [Config].
 */
internal class PpgPacketRuntimeFactory(
    private val processPacket: (ByteArray, Long) -> PpgPacketResult,
    private val isRecording: () -> Boolean,
    private val streamMonitor: PpgStreamMonitor,
    private val deliveryMonitor: PpgDeliveryMonitor,
    private val sampleRateMonitor: PpgSampleRateMonitor,
    private val uiRateMonitor: PpgSampleRateMonitor
) {
    /**
     * With the defaults, a packet holds 10 samples of 2 bytes each, and the queue holds up to 200
     * entries.
     */
    data class Config(
        val sampleCountPerPacket: Int = 10,
        val bytesPerSample: Int = 2,
        val callbackGapWarningMs: Long = 500L,
        val queueCapacity: Int = 200,
        val queueDrainTimeoutMs: Long = 3_000L
    ) {
        /**
         * A call to require throws IllegalArgumentException when a Config is built with bad
         * values, so no runtime ever sees them. Counts and sizes must be positive, while the gap
         * warning and drain timeout may be zero.
         */
        init {
            require(sampleCountPerPacket > 0)
            require(bytesPerSample > 0)
            require(callbackGapWarningMs >= 0)
            require(queueCapacity > 0)
            require(queueDrainTimeoutMs >= 0)
        }

        /**
         * Recomputed on every read; the defaults give 10 × 2 = 20 bytes, and the multiplication is
         * not checked for Int overflow.
         */
        val expectedPacketSize: Int
            get() = sampleCountPerPacket * bytesPerSample
    }

    fun create(
        config: Config = Config(),
        queueLogInfo: ((String) -> Unit)? = null
    ): PpgPacketRuntime {
        val arguments = PpgPacketRuntime.Arguments(
            processPacket = processPacket,
            isRecording = isRecording,
            streamMonitor = streamMonitor,
            deliveryMonitor = deliveryMonitor,
            sampleRateMonitor = sampleRateMonitor,
            uiRateMonitor = uiRateMonitor,
            sampleCountPerPacket = config.sampleCountPerPacket,
            expectedPacketSize = config.expectedPacketSize,
            callbackGapWarningMs = config.callbackGapWarningMs,
            queueCapacity = config.queueCapacity,
            queueDrainTimeoutMs = config.queueDrainTimeoutMs
        )
        // When no logger is supplied, the constructor is called without the queueLogInfo argument,
        // so its own default applies instead of null.
        if (queueLogInfo == null) {
            return PpgPacketRuntime(arguments)
        }
        return PpgPacketRuntime(arguments, queueLogInfo = queueLogInfo)
    }
}

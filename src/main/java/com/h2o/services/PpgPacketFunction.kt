/*
 * Wraps the packet processor as a two-argument function that passes raw packet bytes and capture
 * time through and returns its result unchanged.
 */
package com.h2o.services

import com.h2o.services.ppg.PpgPacketProcessor
import com.h2o.services.ppg.PpgPacketResult

internal class PpgPacketFunction(
    private val processor: PpgPacketProcessor
) : (ByteArray, Long) -> PpgPacketResult {
    override fun invoke(
        bytes: ByteArray,
        capturedAtMillis: Long
    ): PpgPacketResult = processor.process(
        value = bytes,
        timestamp = capturedAtMillis
    )
}

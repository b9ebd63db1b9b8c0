/*
 * Turns a fixed-length PPG payload into unsigned 16-bit samples and appends them with the
 * timestamp through CsvGenerator, reporting the outcome as a PpgPacketResult. Any Exception thrown
 * during parsing or appending becomes Failed instead of propagating.
 */
package com.h2o.services.ppg

import com.h2o.services.CsvGenerator

class PpgPacketProcessor(
    private val csvGenerator: CsvGenerator,
    private val sampleCount: Int = 10
) {
    companion object {
        private const val BYTES_PER_SAMPLE = 2
    }

    fun process(
        value: ByteArray,
        timestamp: Long = System.currentTimeMillis()
    ): PpgPacketResult =
        try {
            // With the default sampleCount of 10, the payload must be exactly 20 bytes.
            val expectedPayloadSize = sampleCount * BYTES_PER_SAMPLE

            if (value.size != expectedPayloadSize) {
                PpgPacketResult.ParseRejected(
                    parsedValue = "Unexpected packet size: " +
                        "received=${value.size}, expected=$expectedPayloadSize, " +
                        "hex=${value.toHexString()}"
                )
            } else {
                val samples = IntArray(sampleCount) { index ->
                    val offset = index * BYTES_PER_SAMPLE

                    // Each sample is big-endian and masked to unsigned, so bytes 0x01 0x2C give
                    // 300 and values span 0 to 65535.
                    val msb = value[offset].toInt() and 0xFF
                    val lsb = value[offset + 1].toInt() and 0xFF

                    (msb shl 8) or lsb
                }

                val appended = csvGenerator.appendSensorData(timestamp, samples)

                if (appended) {
                    PpgPacketResult.Appended(sampleCount)
                } else {
                    PpgPacketResult.AppendRejected
                }
            }
        } catch (exception: Exception) {
            PpgPacketResult.Failed(exception)
        }

    private fun ByteArray.toHexString(): String =
        joinToString(separator = " ") { byte ->
            "%02X".format(byte.toInt() and 0xFF)
        }
}

/*
 * Turns raw BLE bytes into readable log text: 16-bit samples, a bracketed sample list and spaced
 * hex.
 */
package com.h2o.services.ble

/**
 * Formats raw BLE diagnostic payloads for verbose logs.
 */
object BleDiagnosticFormatter {
    private const val TRANSPARENT_SAMPLE_COUNT = 10

    /**
     * Reads 10 big-endian unsigned 16-bit values from the first 20 bytes; shorter arrays throw.
     * For example, bytes 0x01 0x02 give 258.
     */
    fun parseTransparentDataToIntArray(bytes: ByteArray): IntArray {
        val result = IntArray(TRANSPARENT_SAMPLE_COUNT)
        for (index in 0 until TRANSPARENT_SAMPLE_COUNT) {
            val highByte = bytes[index * 2].toInt() and 0xFF
            val lowByte = bytes[index * 2 + 1].toInt() and 0xFF
            result[index] = (highByte shl 8) or lowByte
        }
        return result
    }

    fun formatPpgSamples(samples: IntArray): String {
        val builder = StringBuilder(72)
        builder.append('[')
        samples.forEachIndexed { index, value ->
            if (index > 0) builder.append(", ")
            builder.append(value)
        }
        builder.append(']')
        return builder.toString()
    }

    /**
     * For example, bytes 0x0A and 0xFF give "0A FF".
     */
    fun bytesToSpacedHex(bytes: ByteArray): String {
        return bytes.joinToString(" ") { "%02X".format(it.toInt() and 0xFF) }
    }
}

/*
 * Four outcomes of handling one packet: parse refusal, append refusal, appended sample count, or
 * error.
 */
package com.h2o.services.ppg

sealed interface PpgPacketResult {
    data class ParseRejected(val parsedValue: String) : PpgPacketResult
    data object AppendRejected : PpgPacketResult
    data class Appended(val sampleCount: Int) : PpgPacketResult
    data class Failed(val error: Throwable) : PpgPacketResult
}

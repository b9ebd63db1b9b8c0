package com.h2o.services.battery

/**
 * Helper for battery level packet handling.
 */
class BatteryPacketHandler {

    @Volatile
    private var requestPending = false
    @Volatile
    private var requestSentAt = 0L

    /**
     * Marks that a battery request was sent and is waiting for a response.
     */
    fun markRequestSent() {
        requestPending = true
        requestSentAt = System.currentTimeMillis()
    }

    /**
     * Cancels any pending battery response expectation after a request failure.
     */
    fun markRequestFailed() {
        clearRequest()
    }

    /**
     * Parses battery packets only while a battery request is still pending.
     *
     * A stale response older than [RESPONSE_TIMEOUT_MS] is ignored and cleared so
     * unrelated packets starting with `0xB0` cannot update battery state.
     */
    fun parseExpectedResponse(value: ByteArray): Int? {
        if (!isResponseExpected()) {
            return null
        }

        // A packet that does not parse leaves the request pending, so a later valid packet in the
        // window still counts.
        val batteryLevel = parseBatteryPacket(value) ?: return null
        clearRequest()
        return batteryLevel
    }

    private fun isResponseExpected(): Boolean {
        if (!requestPending) {
            return false
        }

        // A packet is accepted up to exactly 5000 ms after the send. For a request at t=1000, a
        // packet at 6000 is parsed; one at 6001 is dropped and clears the request.
        if (System.currentTimeMillis() - requestSentAt > RESPONSE_TIMEOUT_MS) {
            clearRequest()
            return false
        }

        return true
    }

    private fun parseBatteryPacket(value: ByteArray?): Int? {
        if (value == null || value.size < 2) {
            return null
        }
        if (value[0].toInt() and 0xFF != 0xB0) {
            return null
        }

        val batteryLevel = value[1].toInt() and 0xFF
        // Only multiples of ten from 0 to 100 pass; 0x37 (55) is rejected.
        if (batteryLevel !in VALID_BATTERY_LEVELS) {
            return null
        }
        // Bytes after the level must all be zero: [B0, 32, 00, 00] gives 50, and [B0, 32, 01]
        // gives null.
        val hasTrailingNonZeroByte = value.drop(2).any { it.toInt() and 0xFF != 0 }
        return batteryLevel.takeUnless { hasTrailingNonZeroByte }
    }

    private fun clearRequest() {
        requestPending = false
        requestSentAt = 0L
    }

    private companion object {
        const val RESPONSE_TIMEOUT_MS = 5_000L
        val VALID_BATTERY_LEVELS = setOf(0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100)
    }
}

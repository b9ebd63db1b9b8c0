/*
 * Classifies one raw notification by calling three injected handlers in a fixed order and
 * returning a Result that also tells the caller whether to forward it to presentation. The raw
 * callback is invoked before the battery check, so a battery response still reaches it but is
 * never passed to PPG processing.
 */
package com.h2o.services.ble

internal class RawNotificationRouter(
    private val recordRawCallback: (value: ByteArray, receivedAt: Long) -> Boolean,
    private val handleBatteryResponse: (value: ByteArray) -> Boolean,
    private val processPpgPacket: (value: ByteArray, receivedAt: Long) -> Boolean,
) {
    /** Routes a raw notification in the raw callback -> battery -> PPG/unsupported order. */
    fun route(value: ByteArray, receivedAt: Long): Result {
        val rawHandled = recordRawCallback(value, receivedAt)
        if (handleBatteryResponse(value)) {
            // Battery responses are handled regardless of the raw callback result.
            return Result.Battery
        }
        // Example: raw false and battery false gives Unsupported; raw true and battery false gives
        // Ppg carrying processPpgPacket's answer.
        return if (!rawHandled) {
            Result.Unsupported
        } else {
            Result.Ppg(processPpgPacket(value, receivedAt))
        }
    }

    sealed interface Result {
        val forwardToPresentation: Boolean

        data object Battery : Result {
            override val forwardToPresentation: Boolean = false
        }

        data class Ppg(val accepted: Boolean) : Result {
            override val forwardToPresentation: Boolean = true
        }

        data object Unsupported : Result {
            override val forwardToPresentation: Boolean = true
        }
    }
}

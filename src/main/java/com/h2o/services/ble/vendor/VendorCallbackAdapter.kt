/*
 * Turns vendor SDK callbacks into BleEvent deliveries for one connection generation. Each public
 * callback first compares its fixed generation with the provider's current value and drops the
 * call if they differ. Otherwise it bumps the matching counter in the shared diagnostics and maps
 * the payload through VendorEventMapper. The result then goes through deliverProduction, which
 * filters event kinds and forwards the rest, with the generation, to the consumer. A stale
 * callback is counted only as stale, never under its own kind.
 */
package com.h2o.services.ble.vendor

import com.gzgamut.demo.model.SDKCallBack
import com.h2o.logging.AppLogger
import com.h2o.services.ble.api.BleEvent
import org.json.JSONObject

/**
 * Adapts [SDKCallBack] delivery to production BLE events.
 *
 * The adapter checks callback generation before touching callback payloads,
 * records diagnostics, logs the first stale callback and then every
 * [STALE_LOG_INTERVAL]th one, delivers production events, and contains
 * consumer failures.
 */
internal class VendorCallbackAdapter(
    private val callbackGeneration: Long,
    private val currentGenerationProvider: () -> Long,
    private val isPpgRecordingProvider: () -> Boolean,
    private val diagnostics: VendorEventDiagnostics,
    private val productionEventConsumer: (BleEvent, Long) -> Unit
) {
    fun onDeviceFound(device: SDKCallBack.FoundDevice, rssi: Int) {
        if (!isCurrentGeneration("onDeviceFound")) return
        diagnostics.recordScanEvent()
        deliverProduction(VendorEventMapper.mapScanResult(device, rssi))
    }

    fun onConnectionStateChange(state: Int) {
        if (!isCurrentGeneration("onConnectionStateChange")) return
        diagnostics.recordConnectionEvent()
        // States outside 0 to 3 map to null and are counted as mapping failures, after already
        // being counted as connection events.
        val event = VendorEventMapper.mapConnectionState(state)
        if (event == null) {
            recordMappingFailure("Unknown connection state: $state")
            return
        }
        deliverProduction(event)
    }

    fun onDescriptorWrite(status: Int) {
        if (!isCurrentGeneration("onDescriptorWrite")) return
        diagnostics.recordDescriptorEvent()
        deliverProduction(VendorEventMapper.mapDescriptorResult(status))
    }

    fun onSdkDeviceResponse(value: JSONObject, type: Int) {
        if (!isCurrentGeneration("onSDKDeviceResponse")) return
        diagnostics.recordCommandResponseEvent()
        // Suppression runs after the response counter and before mapping, so a suppressed response
        // counts in both counters but never reaches the mapper; types 114, 138 and 143 lie outside
        // the suppressed set and are never suppressed.
        if (isPpgRecordingProvider() && type in COMMAND_LIKE_TYPES) {
            diagnostics.recordSuppressedCommandLikeEvent()
            return
        }
        // An unlisted type becomes UnknownCommandResponse, which deliverProduction drops without a
        // failure count; null here means type 138 or 143 had a missing or blank field.
        val event = VendorEventMapper.mapCommandResponse(value, type)
        if (event == null) {
            recordMappingFailure("Invalid command response payload: type=$type")
            return
        }
        deliverProduction(event)
    }

    fun onSelfDeviceResponse(value: ByteArray?, receivedAtMillis: Long) {
        if (!isCurrentGeneration("onSelfDeviceResponse")) return
        // A null payload counts only as a mapping failure, not as a raw notification.
        if (value == null) {
            recordMappingFailure("Null raw notification")
            return
        }
        // copyOf gives the event its own array, so later writes into value by the caller do not
        // change the delivered bytes.
        val ownedBytes = value.copyOf()
        diagnostics.recordRawNotificationEvent()
        deliverProduction(VendorEventMapper.mapRawNotification(ownedBytes, receivedAtMillis))
    }

    private fun isCurrentGeneration(eventName: String): Boolean {
        val activeGeneration = currentGenerationProvider()
        if (callbackGeneration == activeGeneration) {
            return true
        }
        val count = diagnostics.recordStaleCallback()
        // recordStaleCallback returns the new total, so the first stale call logs, then the 100th,
        // 200th and so on, while calls 2 to 99 are only counted. Each total goes to one caller, so
        // one warning is logged per threshold even with concurrent callbacks.
        if (count == 1L || count % STALE_LOG_INTERVAL == 0L) {
            AppLogger.w(
                TAG,
                "Stale vendor callback ignored: event=$eventName, " +
                    "callbackGeneration=$callbackGeneration, activeGeneration=$activeGeneration, " +
                    "count=$count"
            )
        }
        return false
    }

    private fun deliverProduction(event: BleEvent) {
        // Only these event kinds reach the consumer; anything else, such as
        // UnknownCommandResponse, returns silently.
        val shouldDeliver = event is BleEvent.ScanResult ||
            event == BleEvent.Connected ||
            event == BleEvent.Disconnected ||
            event is BleEvent.ConnectionFailed ||
            event == BleEvent.AlreadyConnected ||
            event is BleEvent.NotificationsConfigured ||
            event == BleEvent.DateTimeSynchronized ||
            event is BleEvent.HeartRateReceived ||
            event is BleEvent.TemperatureReceived ||
            event is BleEvent.RawNotification
        if (!shouldDeliver) {
            return
        }

        try {
            productionEventConsumer(event, callbackGeneration)
        } catch (exception: Exception) {
            diagnostics.recordMappingFailure()
            AppLogger.w(TAG, "Production event delivery failed", exception)
        }
    }

    private fun recordMappingFailure(message: String) {
        diagnostics.recordMappingFailure()
        AppLogger.w(TAG, "Vendor mapping failure: $message")
    }

    companion object {
        private const val TAG = "H2O VendorCallbackAdapter"
        private const val STALE_LOG_INTERVAL = 100L
        /**
         * Fifteen type codes: 119 to 127 and 129 to 134, with 128 left out.
         */
        private val COMMAND_LIKE_TYPES = (119..127).toSet() + (129..134).toSet()
    }
}

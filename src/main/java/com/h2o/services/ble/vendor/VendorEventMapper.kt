/*
 * Maps vendor SDK callback values to BleEvent instances without keeping state, with one function
 * per callback kind used by the adapter. A null result marks input that the adapter counts as a
 * mapping failure.
 */
package com.h2o.services.ble.vendor

import com.gzgamut.demo.model.SDKCallBack
import com.h2o.services.ble.api.BleDevice
import com.h2o.services.ble.api.BleEvent
import org.json.JSONObject

/**
 * Pure translator from vendor SDK callback shapes to production BLE events.
 */
internal object VendorEventMapper {
    fun mapScanResult(device: SDKCallBack.FoundDevice, rssi: Int): BleEvent.ScanResult =
        BleEvent.ScanResult(
            BleDevice(
                name = device.name,
                macAddress = device.mac,
                rssi = rssi
            )
        )

    /**
     * Only codes 0 to 3 are known; for example, 4 returns null.
     */
    fun mapConnectionState(state: Int): BleEvent? = when (state) {
        0 -> BleEvent.Connected
        1 -> BleEvent.ConnectionFailed()
        2 -> BleEvent.Disconnected
        3 -> BleEvent.AlreadyConnected
        else -> null
    }

    /**
     * success is true only for status 0, and the raw status is kept either way.
     */
    fun mapDescriptorResult(status: Int): BleEvent.NotificationsConfigured =
        BleEvent.NotificationsConfigured(
            success = status == 0,
            transportStatus = status
        )

    fun mapCommandResponse(value: JSONObject, type: Int): BleEvent? = when (type) {
        114 -> BleEvent.DateTimeSynchronized
        // optString yields an empty string for a missing key, so an absent or blank heart value
        // gives null.
        138 -> value.optString("heart")
            .takeIf(String::isNotBlank)
            ?.let(BleEvent::HeartRateReceived)
        // Both the has check and the blank check lead to null when temperature is missing or
        // empty.
        143 -> value.takeIf { it.has("temperature") }
            ?.optString("temperature")
            ?.takeIf(String::isNotBlank)
            ?.let(BleEvent::TemperatureReceived)
        else -> BleEvent.UnknownCommandResponse(type)
    }

    /**
     * Takes the array as given; the adapter copies it before calling.
     */
    fun mapRawNotification(ownedBytes: ByteArray, receivedAtMillis: Long): BleEvent.RawNotification =
        BleEvent.RawNotification(ownedBytes, receivedAtMillis)
}

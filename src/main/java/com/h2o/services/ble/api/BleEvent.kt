/*
 * Defines the closed set of events a BleEventListener receives, from connection state and scan
 * results to battery, temperature and heart-rate readings. Because the interface is sealed, a when
 * over BleEvent can cover every case without an else branch.
 */
package com.h2o.services.ble.api

sealed interface BleEvent {

    data object AlreadyConnected : BleEvent

    data class ConnectionFailed(
        val reason: String? = null
    ) : BleEvent

    data object Connected : BleEvent

    data object Disconnected : BleEvent

    /**
     * transportStatus defaults to null when no status code is supplied.
     */
    data class NotificationsConfigured(
        val success: Boolean,
        val transportStatus: Int? = null
    ) : BleEvent

    data object DateTimeSynchronized : BleEvent

    data class ScanResult(
        val device: BleDevice
    ) : BleEvent

    /**
     * As a data class holding a ByteArray, equals compares bytes by array reference, not by
     * content.
     */
    data class RawNotification(
        val bytes: ByteArray,
        val receivedAtMillis: Long
    ) : BleEvent

    data class UnknownCommandResponse(
        val typeCode: Int
    ) : BleEvent

    data class BatteryLevelReceived(
        val percent: Int
    ) : BleEvent

    /**
     * The reading is kept as a String, not parsed to a number.
     */
    data class TemperatureReceived(
        val value: String
    ) : BleEvent

    data class HeartRateReceived(
        val bpm: String
    ) : BleEvent
}

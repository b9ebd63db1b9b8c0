/*
 * Declares the operations for driving a peripheral: lifecycle, scanning, connecting, link tuning
 * and device commands. Every command returns a Boolean except disconnect, which returns a
 * BleDisconnectResult to tell its cases apart.
 */
package com.h2o.services.ble.api

interface BleGateway {
    /**
     * The parameter is nullable, so null is an accepted argument.
     */
    fun setListener(listener: BleEventListener?)

    fun initialize()

    fun release()

    /**
     * Unlike release, this takes a reason string and a tryDisconnect flag.
     */
    fun releaseTransport(
        reason: String,
        tryDisconnect: Boolean
    )

    fun recreateTransport(reason: String)

    fun startScan(acceptedNames: Set<String>): Boolean

    fun stopScan(): Boolean

    fun connect(macAddress: String): Boolean

    fun disconnect(): BleDisconnectResult

    fun enableNotifications(): Boolean

    fun setBoundState(): Boolean

    fun requestHighPriority(): Boolean

    fun requestBalancedPriority(): Boolean

    fun requestMtu(mtu: Int): Boolean

    fun requestTwoMPhy(): Boolean

    fun requestOneMPhy(): Boolean

    fun requestBattery(): Boolean

    fun requestTemperature(): Boolean

    fun requestHeartRate(): Boolean

    fun startPpg(sampleRateHz: Int): Boolean

    fun stopPpg(): Boolean

    fun stopHeartRate(): Boolean

    fun synchronizeDateTime(timestampMillis: Long, zoneOffsetMinutes: Int): Boolean

    /**
     * SensorStreamMode currently has one value, PPG_ACC_ACTIVITY_25_HZ.
     */
    fun startSensorStream(mode: SensorStreamMode): Boolean

    fun stopSensorStream(): Boolean
}

// Stand-in for the wearable maker's SDK (com.gzgamut.demo), which can't be had: only the members
// the app calls, written from its callers, answering as the one simulated wearable does.
package com.gzgamut.demo.model

import android.content.Context
import com.gzgamut.demo.SimulatedWearable
import com.gzgamut.demo.helper.SDK
import java.util.Calendar
import org.json.JSONObject

/**
 * The SDK's entry point: one link to the wearable, with its answers delivered to [callback].
 * Commands return at once; a command that needs the link throws NoConnectException without one.
 * The context is the application's; the stand-in's link has no radio to open with it.
 */
class Movement(context: Context, callback: SDKCallBack) {
    /** The app reads this field by reflection (name `sdk`) to reach the GATT. */
    private val sdk = SDK(callback)
    private val link get() = sdk.mBleHelper

    fun scan(names: Array<String>) = link.startScan(names)

    fun stopScan() = link.stopScan()

    fun connect(mac: String) = link.connect(mac)

    /** [flag] is always true from the app; the device only ever sees the link end. */
    fun disconnectDevice(flag: Boolean) = link.disconnect()

    fun openDescriptor() = link.openDescriptor()

    /** The wearable sets its clock and acknowledges; [a] and [b] are always 0 from the app. */
    fun setDateTime(calendar: Calendar, a: Int, b: Int) = link.send {
        link.respond(JSONObject(), RESPONSE_DATE_TIME)
    }

    /** No answer is awaited. */
    fun setBoundStateNoConfirm() = link.send {}

    /** Raw commands: battery request, PPG start at a big-endian 16-bit sample rate, PPG stop. */
    fun self_writeData(data: ByteArray) {
        val command = data.copyOf()
        link.send {
            when {
                command.contentEquals(byteArrayOf(CMD_BATTERY)) ->
                    link.notifyRaw(ByteArray(20).also {
                        it[0] = BATTERY_REPLY
                        it[1] = SimulatedWearable.batteryLevel().toByte()
                    })
                command.size == 3 && command[0] == CMD_PPG ->
                    link.ppgStream.start(((command[1].toInt() and 0xFF) shl 8) or (command[2].toInt() and 0xFF))
                command.contentEquals(byteArrayOf(CMD_PPG)) -> link.ppgStream.stop()
            }
        }
    }

    /** 2 takes one heart-rate reading and answers it; 1 ends the measurement. */
    fun writeHeart(mode: Byte) = link.send {
        if (mode == HEART_MEASURE) {
            link.respond(JSONObject().put("heart", SimulatedWearable.heartRate().toString()), RESPONSE_HEART)
        }
    }

    fun getTemperatureDataValue() = link.send {
        link.respond(JSONObject().put("temperature", SimulatedWearable.temperature()), RESPONSE_TEMPERATURE)
    }

    /** 0x04 starts the PPG, acceleration and activity stream at 25 Hz; 0x00 stops it. */
    fun transparentData(mode: Int) = link.send {
        when (mode) {
            STREAM_PPG_ACC_ACTIVITY -> link.sensorStream.start(SENSOR_STREAM_RATE_HZ)
            STREAM_OFF -> link.sensorStream.stop()
        }
    }

    companion object {
        private const val RESPONSE_DATE_TIME = 114
        private const val RESPONSE_HEART = 138
        private const val RESPONSE_TEMPERATURE = 143
        private const val CMD_BATTERY = 0x30.toByte()
        private const val BATTERY_REPLY = 0xB0.toByte()
        private const val CMD_PPG = 0x60.toByte()
        private const val HEART_MEASURE: Byte = 2
        private const val STREAM_OFF = 0x00
        private const val STREAM_PPG_ACC_ACTIVITY = 0x04
        private const val SENSOR_STREAM_RATE_HZ = 25
    }
}

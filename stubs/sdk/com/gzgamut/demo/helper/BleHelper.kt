// Stand-in for the wearable maker's SDK (com.gzgamut.demo), which can't be had: only the members
// the app calls, written from its callers, answering as the one simulated wearable does.
package com.gzgamut.demo.helper

import android.bluetooth.BluetoothGatt
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.gzgamut.demo.SimulatedWearable
import com.gzgamut.demo.model.SDKCallBack
import org.json.JSONObject

/**
 * The link between one Movement and the wearable. Answers are posted to the main looper after a
 * short device delay, so they arrive after the command returns, as a device's notifications do;
 * under Robolectric they come when the test idles the main looper.
 */
class BleHelper(private val callback: SDKCallBack) {
    /**
     * Stays null: the stand-in's link has no radio, so the app's connection tuning (priority, PHY,
     * MTU), which reaches this field by reflection, finds no GATT and reports false.
     */
    private var mBluetoothGatt: BluetoothGatt? = null

    /** Own handler, so close() can drop this link's pending answers and frames and no one else's. */
    private val handler = Handler(Looper.getMainLooper())

    @Volatile
    private var connected = false

    @Volatile
    private var notificationsOn = false

    private var acceptedNames: Set<String> = emptySet()

    internal val ppgStream = SampleStream()
    internal val sensorStream = SampleStream()

    private val sighting = object : Runnable {
        override fun run() {
            if (SimulatedWearable.inRange &&
                (acceptedNames.isEmpty() || SimulatedWearable.NAME in acceptedNames)
            ) {
                callback.onDeviceFound(
                    SDKCallBack.FoundDevice(SimulatedWearable.NAME, SimulatedWearable.MAC),
                    SimulatedWearable.rssi(),
                    SimulatedWearable.advertisement(),
                )
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS)
        }
    }

    /** An empty [names] reports every device in range. Runs until [stopScan]. */
    fun startScan(names: Array<String>) {
        acceptedNames = names.toSet()
        handler.removeCallbacks(sighting)
        handler.postDelayed(sighting, FIRST_SIGHTING_MS)
    }

    fun stopScan() {
        handler.removeCallbacks(sighting)
    }

    fun connect(mac: String) {
        handler.postDelayed({
            when {
                connected -> callback.onConnectionStateChange(STATE_ALREADY_CONNECTED)
                SimulatedWearable.accept(this, mac) -> {
                    connected = true
                    callback.onConnectionStateChange(STATE_CONNECTED)
                }
                else -> callback.onConnectionStateChange(STATE_FAILED)
            }
        }, CONNECT_DELAY_MS)
    }

    /** The link ends at once; the disconnected state is reported after it. */
    fun disconnect() {
        requireLink()
        unlink()
        handler.postDelayed({ callback.onConnectionStateChange(STATE_DISCONNECTED) }, ANSWER_DELAY_MS)
    }

    fun openDescriptor() {
        requireLink()
        handler.postDelayed({
            if (!connected) return@postDelayed
            val status = if (SimulatedWearable.refuseDescriptorWrite) {
                BluetoothGatt.GATT_WRITE_NOT_PERMITTED
            } else {
                BluetoothGatt.GATT_SUCCESS
            }
            notificationsOn = status == BluetoothGatt.GATT_SUCCESS
            callback.onDescriptorWrite(status)
        }, ANSWER_DELAY_MS)
    }

    /** Sends a command: the wearable handles it ([onDevice]) after the device delay, if the link still holds. */
    internal fun send(onDevice: () -> Unit) {
        requireLink()
        handler.postDelayed({ if (connected) onDevice() }, ANSWER_DELAY_MS)
    }

    /** Notifications reach the app only once the descriptor write has turned them on. */
    internal fun respond(response: JSONObject, type: Int) {
        if (notificationsOn) callback.onSDKDeviceResponse(response, type)
    }

    internal fun notifyRaw(data: ByteArray) {
        if (notificationsOn) callback.onSelfDeviceResponse(data)
    }

    /** The wearable left range: the link is gone and the app hears of it. */
    internal fun drop() {
        unlink()
        handler.post { callback.onConnectionStateChange(STATE_DISCONNECTED) }
    }

    /** Closes the GATT: the link ends without a callback and nothing pending is delivered. */
    fun close() {
        handler.removeCallbacksAndMessages(null)
        unlink()
        mBluetoothGatt?.close()
        mBluetoothGatt = null
    }

    private fun requireLink() {
        if (!connected) throw NoConnectException()
    }

    private fun unlink() {
        connected = false
        notificationsOn = false
        ppgStream.stop()
        sensorStream.stop()
        SimulatedWearable.release(this)
    }

    /**
     * A stream of 20-byte frames, each 10 big-endian unsigned 16-bit PPG samples, at a sample rate
     * set on start. Each frame goes out when its last sample is due, timed from the stream's start
     * so the rate holds.
     */
    internal inner class SampleStream : Runnable {
        private var rateHz = 0
        private var startedAt = 0L
        private var sampleIndex = 0L

        fun start(rateHz: Int) {
            handler.removeCallbacks(this)
            if (this === ppgStream) SimulatedWearable.ppgStalled = false
            this.rateHz = rateHz
            startedAt = SystemClock.uptimeMillis()
            sampleIndex = 0L
            handler.postAtTime(this, dueAt(SAMPLES_PER_FRAME.toLong()))
        }

        fun stop() {
            handler.removeCallbacks(this)
        }

        override fun run() {
            // A stalled PPG stream sends nothing more until it is started again.
            if (this === ppgStream && SimulatedWearable.ppgStalled) return
            val frame = ByteArray(SAMPLES_PER_FRAME * 2)
            for (i in 0 until SAMPLES_PER_FRAME) {
                val sample = SimulatedWearable.ppgSample((startedAt + sampleIndex++ * 1_000.0 / rateHz) / 1_000.0)
                frame[2 * i] = (sample shr 8).toByte()
                frame[2 * i + 1] = sample.toByte()
            }
            notifyRaw(frame)
            handler.postAtTime(this, dueAt(sampleIndex + SAMPLES_PER_FRAME))
        }

        private fun dueAt(samples: Long): Long = startedAt + samples * 1_000L / rateHz
    }

    companion object {
        const val STATE_CONNECTED = 0
        const val STATE_FAILED = 1
        const val STATE_DISCONNECTED = 2
        const val STATE_ALREADY_CONNECTED = 3

        private const val SAMPLES_PER_FRAME = 10
        private const val FIRST_SIGHTING_MS = 300L
        private const val ADVERTISING_INTERVAL_MS = 1_000L
        private const val CONNECT_DELAY_MS = 300L
        private const val ANSWER_DELAY_MS = 50L
    }
}

// Stand-in for the wearable maker's SDK (com.gzgamut.demo), which can't be had: the one wearable
// the stand-in SDK talks to, with the signals it measures.
package com.gzgamut.demo

import android.os.SystemClock
import com.gzgamut.demo.helper.BleHelper
import java.util.Locale
import java.util.Random
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin

/**
 * The wearable: its advertised identity, the one link it serves at a time, and a pulse that its
 * heart rate, PPG samples and temperature are all taken from. Tests and hosts move it out of
 * range ([inRange]) to drop the link, make it refuse the notification descriptor write, or stall
 * its PPG stream ([ppgStalled]).
 */
object SimulatedWearable {
    /** Two characters: the app's scan list keeps only names of length 1..2. */
    const val NAME = "W1"
    const val MAC = "D0:4B:3A:12:6C:01"

    /** False drops the open link at once and makes scans and connects find nothing until true again. */
    @Volatile
    var inRange: Boolean = true
        set(value) {
            field = value
            if (!value) link?.drop()
        }

    /** True makes the notification descriptor write answer GATT_WRITE_NOT_PERMITTED. */
    @Volatile
    var refuseDescriptorWrite: Boolean = false

    /**
     * True stalls the running PPG stream: its frames stop while the link stays up, until the app
     * sends the PPG start command again.
     */
    @Volatile
    var ppgStalled: Boolean = false

    private const val BASE_HEART_RATE = 72.0
    private const val HEART_RATE_SWING = 6.0
    private const val HEART_RATE_PERIOD_S = 90.0
    private const val PPG_BASELINE = 30_000.0
    private const val PPG_PULSE_AMPLITUDE = 1_800.0
    private const val PPG_BREATH_AMPLITUDE = 300.0
    private const val BREATHS_PER_SECOND = 0.25
    private const val PPG_NOISE = 25.0
    private const val MILLIS_PER_BATTERY_PERCENT = 6 * 60_000L

    private val poweredOnAt = SystemClock.uptimeMillis()
    private val noise = Random()

    @Volatile
    private var link: BleHelper? = null

    /** A peripheral serves one central: a second link is refused while one is open. */
    @Synchronized
    internal fun accept(helper: BleHelper, mac: String): Boolean {
        if (!inRange || !mac.equals(MAC, ignoreCase = true) || (link != null && link !== helper)) return false
        link = helper
        return true
    }

    @Synchronized
    internal fun release(helper: BleHelper) {
        if (link === helper) link = null
    }

    fun heartRate(): Int = Math.round(heartRateAt(nowSeconds())).toInt()

    fun temperature(): String =
        String.format(Locale.US, "%.1f", 36.6 + 0.2 * sin(2 * PI * nowSeconds() / 1_200.0))

    /** Drains from full with uptime; the device reports it in steps of ten. */
    fun batteryLevel(): Int {
        val percent = (100 - (SystemClock.uptimeMillis() - poweredOnAt) / MILLIS_PER_BATTERY_PERCENT).coerceIn(0, 100)
        return (percent / 10 * 10).toInt()
    }

    fun rssi(): Int = -58 + noise.nextInt(13) - 6

    /** Flags and complete local name, as the device advertises them. */
    fun advertisement(): ByteArray {
        val name = NAME.toByteArray()
        return byteArrayOf(0x02, 0x01, 0x06, (name.size + 1).toByte(), 0x09) + name
    }

    /**
     * One unsigned 16-bit PPG sample at [seconds] of device time: a systolic peak and a dicrotic
     * wave each beat, on a baseline that moves with breathing, plus sensor noise.
     */
    fun ppgSample(seconds: Double): Int {
        val beatPhase = beatsAt(seconds) % 1.0
        val pulse = exp(-sq((beatPhase - 0.2) / 0.08)) + 0.4 * exp(-sq((beatPhase - 0.5) / 0.1))
        val value = PPG_BASELINE +
            PPG_BREATH_AMPLITUDE * sin(2 * PI * BREATHS_PER_SECOND * seconds) +
            PPG_PULSE_AMPLITUDE * pulse +
            PPG_NOISE * noise.nextGaussian()
        return value.toInt().coerceIn(0, 0xFFFF)
    }

    fun nowSeconds(): Double = SystemClock.uptimeMillis() / 1_000.0

    private fun heartRateAt(seconds: Double): Double =
        BASE_HEART_RATE + HEART_RATE_SWING * sin(2 * PI * seconds / HEART_RATE_PERIOD_S)

    /** Beats since time zero: the integral of [heartRateAt], so the beat phase stays continuous. */
    private fun beatsAt(seconds: Double): Double {
        val omega = 2 * PI / HEART_RATE_PERIOD_S
        return (BASE_HEART_RATE * seconds + HEART_RATE_SWING / omega * (1 - cos(omega * seconds))) / 60.0
    }

    private fun sq(x: Double) = x * x
}

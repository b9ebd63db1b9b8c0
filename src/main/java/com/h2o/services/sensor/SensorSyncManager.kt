/*
 * Runs one timed sensor synchronization over a BLE gateway. start sends a heart-rate request and
 * stop right away, then posts three callbacks on the main looper: a temperature request at 500 ms,
 * a 25 Hz PPG/accelerometer stream start at 700 ms, and a stream stop at 30 s. All callbacks share
 * the running flag and a generation counter, and each checks that its run is still current. A
 * cancel or a newer run therefore turns older callbacks into no-ops. Only one run can be active at
 * a time.
 */
package com.h2o.services.sensor

import android.os.Handler
import android.os.Looper
import com.h2o.logging.AppLogger
import com.h2o.services.ble.BleCommandLogger
import com.h2o.services.ble.api.BleGateway
import com.h2o.services.ble.api.SensorStreamMode
import java.util.concurrent.atomic.AtomicLong

class SensorSyncManager(
    private val bleGateway: BleGateway,
    private val commandLogger: BleCommandLogger
) {
    companion object {
        private const val TAG = "H2O SensorSyncManager"
        private const val TEMPERATURE_DELAY_MS = 500L
        private const val TRANSPARENT_START_DELAY_MS = 700L
        private const val SYNC_DURATION_MS = 30_000L
    }

    private val handler = Handler(Looper.getMainLooper())

    // Bumped on every start/cancel so callbacks posted by an earlier run do nothing.
    private val generation = AtomicLong(0L)

    @Volatile
    private var syncRunning = false

    val isRunning: Boolean
        get() = syncRunning

    /**
     * Returns false with no side effects while a run is active. If either heart-rate call returns
     * false, check throws IllegalStateException, which the catch below handles. That resets the
     * flag before anything is posted.
     */
    fun start(): Boolean {
        if (syncRunning) {
            AppLogger.d(TAG, "Sensor synchronization ignored: already running")
            return false
        }

        syncRunning = true
        val runGeneration = generation.incrementAndGet()
        AppLogger.i(TAG, "Background sensor synchronization started")

        return try {
            commandLogger.log("HEART_RATE_REQUEST")
            check(bleGateway.requestHeartRate())

            commandLogger.log("HEART_RATE_STOP")
            check(bleGateway.stopHeartRate())

            requestTemperatureDelayed(runGeneration)
            startTransparentDataDelayed(runGeneration)
            scheduleTransparentDataStop(runGeneration)
            true
        } catch (error: Exception) {
            syncRunning = false
            AppLogger.e(TAG, "Unable to start sensor synchronization", error)
            false
        }
    }

    /**
     * Bumping the generation and clearing this private handler both stop pending callbacks from
     * acting. The device stop is sent only if a run was active and the caller asked for it; a
     * failure there is only logged.
     */
    fun cancel(tryToStopDevice: Boolean = true) {
        val wasRunning = syncRunning
        generation.incrementAndGet()
        handler.removeCallbacksAndMessages(null)
        syncRunning = false

        if (tryToStopDevice && wasRunning) {
            try {
                commandLogger.log("SENSOR_STREAM_STOP")
                bleGateway.stopSensorStream()
                AppLogger.i(TAG, "Transparent data stopped")
            } catch (error: Exception) {
                AppLogger.w(TAG, "Unable to stop transparent data during cancel", error)
            }
        } else {
            AppLogger.d(TAG, "Sensor synchronization cancelled locally; BLE stop skipped: wasRunning=$wasRunning, tryToStopDevice=$tryToStopDevice")
        }
    }

    private fun requestTemperatureDelayed(runGeneration: Long) {
        handler.postDelayed({
            if (!isCurrentRun(runGeneration)) return@postDelayed
            try {
                commandLogger.log("TEMPERATURE_REQUEST")
                bleGateway.requestTemperature()
            } catch (error: Exception) {
                AppLogger.e(TAG, "Unable to request temperature", error)
            }
        }, TEMPERATURE_DELAY_MS)
    }

    private fun startTransparentDataDelayed(runGeneration: Long) {
        handler.postDelayed({
            if (!isCurrentRun(runGeneration)) return@postDelayed
            try {
                commandLogger.log("SENSOR_STREAM_START")
                bleGateway.startSensorStream(SensorStreamMode.PPG_ACC_ACTIVITY_25_HZ)
            } catch (error: Exception) {
                AppLogger.e(TAG, "Unable to start transparent data", error)
            }
        }, TRANSPARENT_START_DELAY_MS)
    }

    /**
     * Ends the run at 30 s, and always clears the run state in the finally block, even if the BLE
     * stop fails.
     */
    private fun scheduleTransparentDataStop(runGeneration: Long) {
        handler.postDelayed({
            if (!isCurrentRun(runGeneration)) return@postDelayed
            try {
                commandLogger.log("SENSOR_STREAM_STOP")
                bleGateway.stopSensorStream()
            } catch (error: Exception) {
                AppLogger.e(TAG, "Unable to stop transparent data", error)
            } finally {
                // Run 3 moves the generation from 3 to 4 and clears the flag. If a start or cancel
                // changed the generation while the stop was running, the compareAndSet fails and
                // the flag keeps that call's value.
                if (generation.compareAndSet(runGeneration, runGeneration + 1L)) {
                    syncRunning = false
                }
                AppLogger.i(TAG, "Background sensor synchronization finished")
            }
        }, SYNC_DURATION_MS)
    }

    /**
     * Both checks are needed: the flag alone would let a stale callback act during a later run.
     */
    private fun isCurrentRun(runGeneration: Long): Boolean {
        return syncRunning && generation.get() == runGeneration
    }
}

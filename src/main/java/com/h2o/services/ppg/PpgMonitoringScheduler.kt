/*
 * Runs three repeating main-thread timers for the UI rate, the stream check and the sample-rate
 * check, each on its own Handler and each only while isRecording returns true. Each tick re-posts
 * itself after its callback, so a loop ends by itself once recording stops and must be started
 * again through startUiRate or startHealthChecks. Every start first removes its runnable, so
 * repeated starts never stack duplicate loops.
 */
package com.h2o.services.ppg

import android.os.Handler
import android.os.Looper

class PpgMonitoringScheduler(
    private val isRecording: () -> Boolean,
    private val onUiRateTick: () -> Unit,
    private val onStreamCheckTick: () -> Unit,
    private val onSampleRateCheckTick: () -> Unit,
    private val uiRateIntervalMs: Long,
    private val streamCheckIntervalMs: Long,
    private val sampleRateCheckIntervalMs: Long
) {
    /**
     * All three handlers share the main looper, so ticks never run concurrently with each other.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    private val streamHandler = Handler(Looper.getMainLooper())
    private val sampleRateHandler = Handler(Looper.getMainLooper())

    private val uiRateRunnable = object : Runnable {
        override fun run() {
            if (!isRecording()) {
                return
            }
            onUiRateTick()
            // isRecording is read again after the tick, so a recording that stopped meanwhile ends
            // the loop.
            if (isRecording()) {
                uiHandler.postDelayed(this, uiRateIntervalMs)
            }
        }
    }

    private val streamCheckRunnable = object : Runnable {
        override fun run() {
            if (!isRecording()) {
                return
            }
            onStreamCheckTick()
            if (isRecording()) {
                streamHandler.postDelayed(this, streamCheckIntervalMs)
            }
        }
    }

    private val sampleRateCheckRunnable = object : Runnable {
        override fun run() {
            if (!isRecording()) {
                return
            }
            onSampleRateCheckTick()
            if (isRecording()) {
                sampleRateHandler.postDelayed(this, sampleRateCheckIntervalMs)
            }
        }
    }

    fun startUiRate() {
        uiHandler.removeCallbacks(uiRateRunnable)
        if (!isRecording()) {
            return
        }
        // The first tick comes one interval after start, not immediately.
        uiHandler.postDelayed(uiRateRunnable, uiRateIntervalMs)
    }

    fun startHealthChecks() {
        streamHandler.removeCallbacks(streamCheckRunnable)
        sampleRateHandler.removeCallbacks(sampleRateCheckRunnable)
        if (!isRecording()) {
            return
        }
        // With intervals of 1000 ms for the stream check and 5000 ms for the rate check, the first
        // stream check runs at 1 s and the first rate check at 5 s; the order of these posts does
        // not matter.
        sampleRateHandler.postDelayed(sampleRateCheckRunnable, sampleRateCheckIntervalMs)
        streamHandler.postDelayed(streamCheckRunnable, streamCheckIntervalMs)
    }

    fun restartAll() {
        stop()
        startUiRate()
        startHealthChecks()
    }

    fun stop() {
        uiHandler.removeCallbacks(uiRateRunnable)
        streamHandler.removeCallbacks(streamCheckRunnable)
        sampleRateHandler.removeCallbacks(sampleRateCheckRunnable)
    }

    fun destroy() {
        stop()
        // Passing null removes every pending callback and message on the handler, not only the
        // runnables above.
        uiHandler.removeCallbacksAndMessages(null)
        streamHandler.removeCallbacksAndMessages(null)
        sampleRateHandler.removeCallbacksAndMessages(null)
    }
}

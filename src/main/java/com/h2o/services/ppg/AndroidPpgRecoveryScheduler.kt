/*
 * Implements the recovery scheduler with an Android Handler, by default on the main looper, and an
 * injectable millisecond clock.
 */
package com.h2o.services.ppg

import android.os.Handler
import android.os.Looper

class AndroidPpgRecoveryScheduler(
    private val handler: Handler = Handler(Looper.getMainLooper()),
    private val clock: () -> Long = System::currentTimeMillis
) : PpgRecoveryScheduler {
    override fun nowMs(): Long = clock()

    override fun schedule(delayMs: Long, task: () -> Unit) {
        handler.postDelayed({ task() }, delayMs)
    }

    override fun cancelAll() {
        // A null token removes every callback posted through this handler, not only the ones
        // posted by schedule.
        handler.removeCallbacksAndMessages(null)
    }
}

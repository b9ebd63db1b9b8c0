/*
 * Binds a Handler so that pending posts of a given Runnable can be removed through a function
 * call.
 */
package com.h2o.services

import android.os.Handler

internal class RemoveCallbacks(
    private val receiver: Handler
) : (Runnable) -> Unit {
    override fun invoke(runnable: Runnable) {
        receiver.removeCallbacks(runnable)
    }
}

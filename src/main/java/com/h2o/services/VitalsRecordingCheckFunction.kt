/*
 * Makes the same PPG runtime isRecording call as IsRecordingPpgFunction, exposed as a no-argument
 * Boolean function.
 */
package com.h2o.services

import com.h2o.services.ppg.PpgRuntime

internal class VitalsRecordingCheckFunction(
    private val runtime: PpgRuntime
) : () -> Boolean {
    override fun invoke(): Boolean = runtime.isRecording()
}

/*
 * Decides whether an operator command may run in the current recording phase, without sending
 * anything. Disconnect and emergency shutdown pass in every phase. STOP_PPG passes only while a
 * session is starting or recording. Every other command passes only in the resting phases IDLE,
 * COMPLETED, INTERRUPTED and FAILED, so sensor reads and stream control never overlap a PPG
 * session.
 */
package com.h2o.services.ppg.domain

/** Validates operator-command exclusivity independently of transport execution. */
object PpgCommandExclusivityPolicy {
    fun isAllowed(phase: PpgRecordingPhase, command: PpgCommand): Boolean = when (command) {
        PpgCommand.DISCONNECT, PpgCommand.EMERGENCY_SHUTDOWN -> true
        PpgCommand.STOP_SENSOR_STREAM -> phase == PpgRecordingPhase.IDLE || phase == PpgRecordingPhase.COMPLETED || phase == PpgRecordingPhase.INTERRUPTED || phase == PpgRecordingPhase.FAILED
        PpgCommand.START_PPG -> phase == PpgRecordingPhase.IDLE || phase == PpgRecordingPhase.COMPLETED || phase == PpgRecordingPhase.INTERRUPTED || phase == PpgRecordingPhase.FAILED
        // STOPPING and FINALIZING are excluded, so once stopping has begun a second stop is
        // refused and only disconnect or emergency shutdown pass.
        PpgCommand.STOP_PPG -> phase == PpgRecordingPhase.STARTING || phase == PpgRecordingPhase.RECORDING
        PpgCommand.BATTERY, PpgCommand.HEART_RATE, PpgCommand.TEMPERATURE, PpgCommand.START_SENSOR_STREAM -> phase == PpgRecordingPhase.IDLE || phase == PpgRecordingPhase.COMPLETED || phase == PpgRecordingPhase.INTERRUPTED || phase == PpgRecordingPhase.FAILED
    }
}

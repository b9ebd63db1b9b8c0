/*
 * Checks PpgCommandExclusivityPolicy against every pair of recording phase and command.
 */
package com.h2o.services.ppg.domain

import org.junit.Assert.assertEquals
import org.junit.Test

class PpgCommandExclusivityPolicyTest {
    @Test
    fun commandsFollowTheRecordingPhase() {
        val ended = setOf(PpgRecordingPhase.IDLE, PpgRecordingPhase.COMPLETED, PpgRecordingPhase.INTERRUPTED, PpgRecordingPhase.FAILED)
        for (phase in PpgRecordingPhase.values()) {
            for (command in PpgCommand.values()) {
                // DISCONNECT and EMERGENCY_SHUTDOWN are always allowed. STOP_PPG is allowed only
                // while starting or recording. Every other command is allowed only in an ended
                // phase.
                val expected = when (command) {
                    PpgCommand.DISCONNECT, PpgCommand.EMERGENCY_SHUTDOWN -> true
                    PpgCommand.STOP_PPG -> phase == PpgRecordingPhase.STARTING || phase == PpgRecordingPhase.RECORDING
                    else -> phase in ended
                }
                assertEquals("$command in $phase", expected, PpgCommandExclusivityPolicy.isAllowed(phase, command))
            }
        }
    }
}

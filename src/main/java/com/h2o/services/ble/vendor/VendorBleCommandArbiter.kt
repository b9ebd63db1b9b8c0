/*
 * Runs vendor BLE commands under one lock, but only those that the PPG exclusivity policy allows
 * for the current mode. The execute method asks isAllowed, which turns the provider's flag into a
 * recording phase and the command class into one representative command, then asks the policy. A
 * rejected call reports through onRejected and returns false without running the command.
 */
package com.h2o.services.ble.vendor

import com.h2o.logging.AppLogger
import com.h2o.services.ppg.domain.PpgCommand
import com.h2o.services.ppg.domain.PpgCommandExclusivityPolicy
import com.h2o.services.ppg.domain.PpgRecordingPhase

class VendorBleCommandArbiter(
    private val isPpgExclusiveProvider: () -> Boolean,
    private val onRejected: (String) -> Unit = { operation ->
        AppLogger.w(TAG, "Vendor BLE command rejected: operation=$operation, reason=PPG_EXCLUSIVE")
    },
) {
    private val commandLock = Any()

    enum class CommandClass {
        PPG_TRANSPORT,
        MEASUREMENT,
        SENSOR_STREAM,
        DEVICE_SETUP,
    }

    fun execute(operation: String, commandClass: CommandClass, command: () -> Boolean): Boolean {
        // The check and the command run under the same lock, so calls through this arbiter run one
        // at a time.
        return synchronized(commandLock) {
            if (isAllowed(commandClass)) {
                command()
            } else {
                onRejected(operation)
                false
            }
        }
    }

    // Maps each command class to a representative PPG command and checks it against the exclusivity policy.
    private fun isAllowed(commandClass: CommandClass): Boolean {
        // PPG transport commands skip the policy, so the START_PPG branch below is never reached.
        if (commandClass == CommandClass.PPG_TRANSPORT) return true

        val phase = when (currentMode()) {
            TransportMode.PPG_EXCLUSIVE -> PpgRecordingPhase.RECORDING
            TransportMode.IDLE_OR_SETUP -> PpgRecordingPhase.IDLE
        }
        val command = when (commandClass) {
            CommandClass.PPG_TRANSPORT -> PpgCommand.START_PPG
            CommandClass.MEASUREMENT -> PpgCommand.BATTERY
            CommandClass.SENSOR_STREAM -> PpgCommand.START_SENSOR_STREAM
            CommandClass.DEVICE_SETUP -> PpgCommand.HEART_RATE
        }
        return PpgCommandExclusivityPolicy.isAllowed(phase, command)
    }

    private fun currentMode(): TransportMode {
        // The provider is read on every check, so a mode change applies from the next execute
        // call.
        return if (isPpgExclusiveProvider()) {
            TransportMode.PPG_EXCLUSIVE
        } else {
            TransportMode.IDLE_OR_SETUP
        }
    }

    enum class TransportMode {
        IDLE_OR_SETUP,
        PPG_EXCLUSIVE,
    }

    companion object {
        private const val TAG = "H2O BleCommandArbiter"
    }
}

package com.h2o.services.ppg.domain

/** Configurable thresholds for PPG stream monitoring and recovery. */
data class PpgRecoveryPolicy(
    val sampleRateHz: Int = 100,
    val lowRateThresholdHz: Double = 90.0,
    val packetStallTimeoutMillis: Long,
    val monitoringIntervalMillis: Long,
    val recoveryDelayMillis: Long = 1_000L,
    val restartCooldownMillis: Long = 30_000L,
    val lowRateWindowsBeforeRestart: Int = 2,
    /**
     * Rate band treated as a device measurement-mode fault rather than ordinary low rate;
     * it must lie below [lowRateThresholdHz].
     */
    val deviceModeMinRateHz: Double = 15.0,
    val deviceModeMaxRateHz: Double = 85.0,
    val deviceModeWindowsRequired: Int = 2,
    /** Upper bound on transport restarts attempted for a device-mode fault. */
    val maxPhysicalModeTransportRestarts: Int = 1,
    val maxRecoveryAttempts: Int = 2,
) {
    /**
     * The sample rate and low-rate threshold are pinned, so only their defaults pass. Any other
     * value throws IllegalArgumentException at construction.
     */
    init {
        require(sampleRateHz == 100)
        require(lowRateThresholdHz == 90.0)
        require(packetStallTimeoutMillis > 0 && monitoringIntervalMillis > 0)
        // Zero is accepted here, meaning no delay or no cooldown.
        require(recoveryDelayMillis >= 0 && restartCooldownMillis >= 0)
        require(lowRateWindowsBeforeRestart > 0 && maxRecoveryAttempts > 0)
        // The device-mode band must be non-empty and lie wholly below the low-rate threshold. With
        // the defaults, 15..85 Hz sits under 90 Hz.
        require(deviceModeMinRateHz >= 0.0 && deviceModeMaxRateHz > deviceModeMinRateHz)
        require(deviceModeMaxRateHz < lowRateThresholdHz && deviceModeWindowsRequired > 0)
        // Zero is allowed and caps device-mode transport restarts at none.
        require(maxPhysicalModeTransportRestarts >= 0)
    }
}

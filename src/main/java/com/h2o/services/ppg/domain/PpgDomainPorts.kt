/*
 * Declares the outward operations the PPG domain relies on: diagnostics, transport start and stop,
 * session handling, timers and BLE reconnects.
 */
package com.h2o.services.ppg.domain

interface PpgDomainPorts {
    fun diagnostic(reason: String)
    fun resetPacketMetrics()
    fun startTransport(sampleRateHz: Int): Boolean
    fun stopTransport(): Boolean
    fun beginSession()
    fun scheduleMonitoring(delayMillis: Long, generation: Long)
    fun cancelMonitoring()
    /**
     * The attempt and generation parameters share names and types with the fields of
     * RecoveryTimerElapsed.
     */
    fun scheduleRecovery(delayMillis: Long, attempt: Int, generation: Long)
    fun cancelRecovery()
    fun requestBleReconnect(reason: PpgRecoveryReason)
    fun drainAndFinalizeSession()
}

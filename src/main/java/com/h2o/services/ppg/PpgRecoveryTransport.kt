package com.h2o.services.ppg

/**
 * Byte-free view of the vendor transport required for streaming recovery.
 */
interface PpgRecoveryTransport {

    /**
     * A false result means the command failed, and callers treat it as a failed start or stop.
     */
    fun start100Hz(): Boolean

    fun stop(): Boolean
}

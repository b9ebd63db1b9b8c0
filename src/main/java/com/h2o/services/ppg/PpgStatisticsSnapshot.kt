/*
 * An immutable copy of the PpgStatistics counters taken at one moment.
 */
package com.h2o.services.ppg

data class PpgStatisticsSnapshot(
    val rawCallbacks: Long,
    val parsedPackets: Long,
    val appendedPackets: Long,
    val rejectedPackets: Long,
    val failedAppends: Long
)

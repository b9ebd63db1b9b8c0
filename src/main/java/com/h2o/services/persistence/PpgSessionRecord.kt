/*
 * One PPG recording session and its CSV file; the finish time and readings stay null until set.
 */
package com.h2o.services.persistence

data class PpgSessionRecord(
    val sessionId: String,
    val csvUri: String,
    val csvFileName: String,
    val startedAtMillis: Long,
    val finishedAtMillis: Long? = null,
    val heartRate: String? = null,
    val bodyTemperature: String? = null,
    val status: PpgSessionStatus
)

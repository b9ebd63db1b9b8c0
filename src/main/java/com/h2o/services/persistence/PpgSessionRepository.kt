/*
 * Contract for a PPG session's lifecycle: a session is saved as active, then marked completed or
 * interrupted, and the completed session's readings can be filled in later.
 */
package com.h2o.services.persistence

interface PpgSessionRepository {
    fun getActiveSession(): PpgSessionRecord?
    fun getLastCompletedSession(): PpgSessionRecord?
    fun saveActiveSession(session: PpgSessionRecord)
    fun markCompleted(session: PpgSessionRecord)
    fun updateCompletedMetadata(sessionId: String, heartRate: String?, bodyTemperature: String?)
    fun markInterrupted(sessionId: String, finishedAtMillis: Long)
    fun clearActiveSession(sessionId: String)
}

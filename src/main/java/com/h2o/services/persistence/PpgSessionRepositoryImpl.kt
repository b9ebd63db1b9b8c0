/*
 * Keeps at most one PPG recording in progress and one finished recording, each as a JSON string
 * under its own key in a KeyValueStore. A session is saved under the active key while RECORDING.
 * It then moves to the completed key, as COMPLETED through markCompleted or as INTERRUPTED through
 * markInterrupted, and both of these drop the active entry. Every read goes through read, which
 * returns null for broken JSON or records with missing fields. Each getter also filters by status.
 */
package com.h2o.services.persistence

import com.google.gson.Gson

class PpgSessionRepositoryImpl(
    private val store: KeyValueStore,
    private val gson: Gson = Gson(),
) : PpgSessionRepository {

    override fun getActiveSession(): PpgSessionRecord? =
        read(KEY_ACTIVE)?.takeIf { it.status == PpgSessionStatus.RECORDING }

    override fun getLastCompletedSession(): PpgSessionRecord? =
        read(KEY_COMPLETED)?.takeIf { it.status != PpgSessionStatus.RECORDING }

    override fun saveActiveSession(session: PpgSessionRecord) {
        require(session.status == PpgSessionStatus.RECORDING)
        write(KEY_ACTIVE, session)
    }

    override fun markCompleted(session: PpgSessionRecord) {
        require(session.status == PpgSessionStatus.COMPLETED)
        write(KEY_COMPLETED, session)
        // The active entry is removed only if its id matches, so completing an older session
        // leaves a newer recording in place.
        clearActiveSession(session.sessionId)
    }

    override fun updateCompletedMetadata(sessionId: String, heartRate: String?, bodyTemperature: String?) {
        // Metadata is attached only when the stored completed record has this id; if another
        // session has finished since, the call does nothing.
        val completed = getLastCompletedSession()?.takeIf { it.sessionId == sessionId } ?: return
        write(
            KEY_COMPLETED,
            completed.copy(
                heartRate = heartRate,
                bodyTemperature = bodyTemperature,
            ),
        )
    }

    override fun markInterrupted(sessionId: String, finishedAtMillis: Long) {
        val activeSession = getActiveSession()?.takeIf { it.sessionId == sessionId } ?: return
        write(
            KEY_COMPLETED,
            activeSession.copy(
                finishedAtMillis = finishedAtMillis,
                status = PpgSessionStatus.INTERRUPTED,
            ),
        )
        store.remove(KEY_ACTIVE)
    }

    override fun clearActiveSession(sessionId: String) {
        if (getActiveSession()?.sessionId == sessionId) {
            store.remove(KEY_ACTIVE)
        }
    }

    // Malformed or incomplete stored records are treated as absent.
    private fun read(key: String): PpgSessionRecord? =
        runCatching {
            // A missing key gives null. A record counts only with a non-blank id, CSV uri and file
            // name and a positive start time. Any exception while parsing or checking is turned
            // into null by getOrNull.
            store.getString(key)?.let { gson.fromJson(it, PpgSessionRecord::class.java) }?.takeIf {
                it.sessionId.isNotBlank() &&
                    it.csvUri.isNotBlank() &&
                    it.csvFileName.isNotBlank() &&
                    it.startedAtMillis > 0
            }
        }.getOrNull()

    private fun write(key: String, value: PpgSessionRecord) {
        store.putString(key, gson.toJson(value))
    }

    companion object {
        private const val KEY_ACTIVE = "active_ppg_session"
        private const val KEY_COMPLETED = "last_completed_ppg_session"
    }
}

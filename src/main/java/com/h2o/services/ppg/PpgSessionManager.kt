/*
 * Tracks one PPG CSV recording at a time and keeps its in-memory state in step with records in the
 * session repository, so sessions can be recovered after the process restarts. On construction it
 * marks any session still stored as active as interrupted. It then restores the last completed
 * session's URI, file name and times, but only if that CSV can still be opened. start, finish and
 * markStartFailed run under one lock, hand the file work to csvGenerator, then save a RECORDING or
 * COMPLETED record keyed by the URI string. The getters fall back to csvGenerator when the manager
 * holds no completed URI or name of its own.
 */
package com.h2o.services.ppg

import android.net.Uri
import com.h2o.logging.AppLogger
import com.h2o.services.CsvGenerator
import com.h2o.services.persistence.PpgCsvStorage
import com.h2o.services.persistence.PpgSessionRecord
import com.h2o.services.persistence.PpgSessionRepository
import com.h2o.services.persistence.PpgSessionStatus

/**
 * nowMillis is an injectable clock, and every timestamp in this class comes from it.
 */
class PpgSessionManager(
    private val csvGenerator: CsvGenerator,
    private val repository: PpgSessionRepository,
    private val csvStorage: PpgCsvStorage,
    private val nowMillis: () -> Long = System::currentTimeMillis
) {
    /**
     * Non-null only between a successful start and the next finish or markStartFailed.
     */
    var currentUri: Uri? = null
        private set
    private var lastCompletedUri: Uri? = null
    private var lastCompletedFileName: String? = null
    var startedAt: Long? = null
        private set
    var finishedAt: Long? = null
        private set
    /**
     * Volatile because isRecording and hasActiveSession read this flag without taking sessionLock.
     */
    @Volatile
    private var recording = false
    private val sessionLock = Any()

    init {
        // A session still marked active belongs to an earlier run that never finished.
        repository.getActiveSession()?.let {
            // The interrupted session is stamped with the current time.
            repository.markInterrupted(it.sessionId, nowMillis())
        }
        // If no completed session exists or its CSV cannot be opened, the restored fields all stay
        // null.
        repository.getLastCompletedSession()
            ?.takeIf { csvStorage.canOpenForRead(it.csvUri) }
            ?.let { session ->
                lastCompletedUri = Uri.parse(session.csvUri)
                lastCompletedFileName = session.csvFileName
                startedAt = session.startedAtMillis
                finishedAt = session.finishedAtMillis
            }
    }

    fun start(filePrefix: String, columnCount: Int): Uri? = synchronized(sessionLock) {
        // Either flag counts as already recording; the existing currentUri is returned and no new
        // file is started.
        if (recording || csvGenerator.isRecording()) {
            AppLogger.w(TAG, "PPG session start ignored: already recording")
            return currentUri
        }
        // A null URI from the generator leaves all state untouched, and null is returned.
        val uri = csvGenerator.startRecording(filePrefix, columnCount)
        if (uri != null) {
            currentUri = uri
            recording = true
            startedAt = nowMillis()
            finishedAt = null
            // If the generator reports no file name, the URI's last path segment is used, or an
            // empty string if it has none.
            val fileName = csvGenerator.getCurrentFileName() ?: uri.lastPathSegment.orEmpty()
            // The URI string serves as both sessionId and csvUri, so the later completed record
            // and metadata updates refer to the same session.
            repository.saveActiveSession(
                PpgSessionRecord(
                    sessionId = uri.toString(),
                    csvUri = uri.toString(),
                    csvFileName = fileName,
                    startedAtMillis = startedAt ?: 0L,
                    status = PpgSessionStatus.RECORDING
                )
            )
            AppLogger.i(TAG, "PPG_SESSION action=start file=$fileName")
        }
        uri
    }

    fun finish(reason: String): Uri? = synchronized(sessionLock) {
        // With nothing recording, this returns the last completed URI without calling the
        // generator or the repository, so a repeated finish gets the same result.
        if (!recording && !csvGenerator.isRecording()) return getLastCompletedUri()
        finishedAt = nowMillis()
        recording = false
        val uri = csvGenerator.finishRecording(reason)
        // The field is overwritten even with null, and getLastCompletedUri then falls back to the
        // generator's URI.
        lastCompletedUri = uri
        lastCompletedFileName = csvGenerator.getLastCompletedFileName()
        val finalFileName = lastCompletedFileName
        currentUri = null
        // The completed record is written only when there is a URI and a non-blank file name;
        // otherwise nothing is saved.
        if (uri != null && !finalFileName.isNullOrBlank()) {
            repository.markCompleted(
                PpgSessionRecord(
                    sessionId = uri.toString(),
                    csvUri = uri.toString(),
                    csvFileName = finalFileName,
                    startedAtMillis = startedAt ?: finishedAt ?: 0L,
                    finishedAtMillis = finishedAt,
                    status = PpgSessionStatus.COMPLETED
                )
            )
        }
        AppLogger.i(TAG, "PPG session finished: reason=$reason, file=$lastCompletedFileName")
        uri
    }

    /**
     * Runs the same closing steps as finish but skips the is-recording check, so finishRecording
     * is always called; the result is still stored with COMPLETED status.
     */
    fun markStartFailed(reason: String): Uri? = synchronized(sessionLock) {
        recording = false
        finishedAt = nowMillis()
        val uri = csvGenerator.finishRecording(reason)
        lastCompletedUri = uri
        lastCompletedFileName = csvGenerator.getLastCompletedFileName()
        val finalFileName = lastCompletedFileName
        currentUri = null
        if (uri != null && !finalFileName.isNullOrBlank()) {
            repository.markCompleted(
                PpgSessionRecord(
                    sessionId = uri.toString(),
                    csvUri = uri.toString(),
                    csvFileName = finalFileName,
                    startedAtMillis = startedAt ?: finishedAt ?: 0L,
                    finishedAtMillis = finishedAt,
                    status = PpgSessionStatus.COMPLETED
                )
            )
        }
        uri
    }

    /**
     * Requires both flags, whereas hasActiveSession needs only one: with recording false and the
     * generator still writing, this returns false while hasActiveSession returns true.
     */
    fun isRecording(): Boolean = recording && csvGenerator.isRecording()

    fun hasActiveSession(): Boolean = recording || csvGenerator.isRecording()

    fun forceFlush(): Boolean = csvGenerator.forceFlush()

    /**
     * The manager's own URI, set by finish or restored at startup, takes priority over the
     * generator's.
     */
    fun getLastCompletedUri(): Uri? = lastCompletedUri ?: csvGenerator.getLastCompletedFileUri()

    fun getLastCompletedFileName(): String? = lastCompletedFileName ?: csvGenerator.getLastCompletedFileName()

    fun updateLastCompletedMetadata(heartRate: String, bodyTemperature: String) {
        // Returns without doing anything when no completed URI is known; the repository is
        // addressed by the same URI string used as csvUri.
        val csvUri = lastCompletedUri?.toString() ?: return
        repository.updateCompletedMetadata(csvUri, heartRate, bodyTemperature)
    }

    companion object {
        private const val TAG = "H2O PpgSessionManager"
    }
}

/*
 * Runs one queued CSV upload in the background and maps its outcome to a WorkManager result. It
 * reads the values PpgUploadScheduler enqueued and ends with a failure that is never retried when
 * they are missing or inconsistent, or when the URI is unsupported or unreadable. Otherwise it
 * waits for PpgUploadManager to report the upload's result. Success completes the work, a
 * retryable failure asks WorkManager to run it again, and a permanent failure ends it.
 */
package com.h2o.services.upload

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.h2o.logging.AppLogger
import com.h2o.services.persistence.PersistenceRepositories
import com.h2o.services.upload.PpgUploadScheduler.Companion.KEY_BODY_TEMPERATURE
import com.h2o.services.upload.PpgUploadScheduler.Companion.KEY_CSV_FILE_NAME
import com.h2o.services.upload.PpgUploadScheduler.Companion.KEY_CSV_URI
import com.h2o.services.upload.PpgUploadScheduler.Companion.KEY_FINISHED_AT
import com.h2o.services.upload.PpgUploadScheduler.Companion.KEY_HEART_RATE
import com.h2o.services.upload.PpgUploadScheduler.Companion.KEY_STARTED_AT

class PpgUploadWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Every retry reads the same input data, so each run repeats the validation and the
     * readability check before uploading again.
     */
    override suspend fun doWork(): Result {
        val csvUriString = inputData.getString(KEY_CSV_URI)
        val csvFileName = inputData.getString(KEY_CSV_FILE_NAME)
        // A missing key reads as -1, which the check below rejects. For example, startedAt 1000
        // with finishedAt 900 also fails because the end precedes the start.
        val startedAt = inputData.getLong(KEY_STARTED_AT, -1L)
        val finishedAt = inputData.getLong(KEY_FINISHED_AT, -1L)
        if (
            csvUriString.isNullOrBlank() ||
            csvFileName.isNullOrBlank() ||
            startedAt <= 0L ||
            finishedAt <= 0L ||
            finishedAt < startedAt
        ) {
            AppLogger.e(TAG, "Upload failure: invalid worker input")
            // Bad input would not change on a rerun, so the work fails at once instead of
            // retrying.
            return Result.failure()
        }
        val csvUri = Uri.parse(csvUriString)
        // Only content URIs, and the file URIs CsvGenerator gives below Android 10, are accepted;
        // a URI with no scheme, or one that can no longer be opened, fails without retry.
        if (
            (csvUri.scheme != ContentResolver.SCHEME_CONTENT && csvUri.scheme != ContentResolver.SCHEME_FILE) ||
            !PersistenceRepositories.csv(applicationContext).canOpenForRead(csvUriString)
        ) {
            AppLogger.e(TAG, "Upload failure: local CSV is unavailable: file=$csvFileName")
            return Result.failure()
        }
        AppLogger.i(
            TAG,
            "Upload started: file=$csvFileName, attempt=${runAttemptCount}",
        )
        // A new manager is created for each run. Missing heart-rate or temperature values are
        // passed on as empty strings rather than failing the run.
        val uploadManager = PpgUploadManager(applicationContext)
        return when (
            val result = uploadManager.uploadAwait(
                csvUri = csvUri,
                csvFileName = csvFileName,
                startedAt = startedAt,
                finishedAt = finishedAt,
                heartRate = inputData.getString(KEY_HEART_RATE).orEmpty(),
                bodyTemperature = inputData.getString(KEY_BODY_TEMPERATURE).orEmpty(),
            )
        ) {
            PpgUploadResult.Success -> {
                AppLogger.i(TAG, "Upload completed: file=$csvFileName")
                Result.success()
            }
            is PpgUploadResult.RetryableFailure -> {
                // runAttemptCount is 0 on the first run, so attempt=2 here marks the third try.
                AppLogger.w(
                    TAG,
                    "Upload retry: file=$csvFileName, attempt=${runAttemptCount}",
                    result.exception,
                )
                // WorkManager reschedules this run with the scheduler's exponential 30-second
                // backoff, and the network constraint still applies.
                Result.retry()
            }
            is PpgUploadResult.PermanentFailure -> {
                AppLogger.e(TAG, "Upload failure: file=$csvFileName", result.exception)
                // Failed work counts as finished, so a later enqueue for the same URI is no longer
                // held back by KEEP.
                Result.failure()
            }
        }
    }

    companion object {
        private const val TAG = "H2O PpgUploadWorker"
    }
}

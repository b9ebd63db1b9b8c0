/*
 * Schedules a background upload of one recorded CSV together with its time range and readings.
 * enqueue packs these values into input data under the companion keys, which PpgUploadWorker reads
 * back. It then records the job in the upload-state repository and hands it to WorkManager under a
 * name hashed from the CSV URI, so a file whose earlier job is still unfinished is not queued
 * twice. close releases the repository.
 */
package com.h2o.services.upload

import android.content.Context
import android.net.Uri
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.h2o.services.persistence.UploadStateRepository
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

class PpgUploadScheduler(
    context: Context,
    private val uploadStateRepository: UploadStateRepository,
) {
    /**
     * Taken from the application context so the scheduler keeps no reference to the context it was
     * given.
     */
    private val workManager = WorkManager.getInstance(context.applicationContext)

    fun enqueue(
        csvUri: Uri,
        csvFileName: String,
        startedAt: Long,
        finishedAt: Long,
        heartRate: String,
        bodyTemperature: String,
    ) {
        // The same URI string always hashes to the same name, which serves as both the unique-work
        // key and a per-upload tag.
        val uniqueWorkName = uniqueWorkName(csvUri)
        // The job runs only with a connected network, and each retry waits 30 seconds, then
        // roughly double that on each later attempt.
        val request = OneTimeWorkRequestBuilder<PpgUploadWorker>()
            .setInputData(
                workDataOf(
                    KEY_CSV_URI to csvUri.toString(),
                    KEY_CSV_FILE_NAME to csvFileName,
                    KEY_STARTED_AT to startedAt,
                    KEY_FINISHED_AT to finishedAt,
                    KEY_HEART_RATE to heartRate,
                    KEY_BODY_TEMPERATURE to bodyTemperature,
                ),
            )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                30,
                TimeUnit.SECONDS,
            )
            .addTag(UPLOAD_TAG)
            .addTag(uniqueWorkName)
            .build()
        uploadStateRepository.markEnqueued(uniqueWorkName)
        // KEEP leaves any unfinished work with this name in place and drops the new request,
        // including its new input values.
        workManager.enqueueUniqueWork(uniqueWorkName, DUPLICATE_POLICY, request)
    }

    fun isUploadInProgress(): Boolean =
        uploadStateRepository.isAnyPpgUploadActive()

    fun close() {
        uploadStateRepository.close()
    }

    companion object {
        const val UPLOAD_TAG = "ppg_upload"
        /**
         * PpgUploadWorker imports these same constants, so both sides always agree on the key
         * strings.
         */
        const val KEY_CSV_URI = "csvUri"
        const val KEY_CSV_FILE_NAME = "csvFileName"
        const val KEY_STARTED_AT = "startedAt"
        const val KEY_FINISHED_AT = "finishedAt"
        const val KEY_HEART_RATE = "heartRate"
        const val KEY_BODY_TEMPERATURE = "bodyTemperature"

        internal val DUPLICATE_POLICY = ExistingWorkPolicy.KEEP

        internal fun uniqueWorkName(uri: Uri): String =
            uniqueWorkName(uri.toString())

        // Stable work name from the hex of the first 12 bytes of the URI's SHA-256 hash.
        internal fun uniqueWorkName(uri: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(uri.toByteArray(Charsets.UTF_8))
            // 12 of the 32 digest bytes become 24 hex characters, so every name is 35 characters
            // long.
            val firstBytes = digest.take(12)
            // %02x prints a negative Byte in its unsigned two-digit form, so -1 becomes ff.
            return "ppg_upload_${firstBytes.joinToString(separator = "") { "%02x".format(it) }}"
        }
    }
}

/*
 * Sends a recorded PPG CSV file as a multipart upload, along with session start and end times,
 * heart rate, body temperature and the stored weight, then sorts the outcome into success,
 * retryable failure or permanent failure. uploadAwait builds the request parts, runs the call
 * through RetrofitClient.call and maps the ApiResult to a PpgUploadResult. upload is a
 * fire-and-forget wrapper that runs uploadAwait on the IO dispatcher. It is guarded by two
 * volatile fields: isUploadInProgress is set before launch and cleared when the coroutine ends,
 * and lastUploadedUri is recorded only on success. wasUploaded exposes that record, while
 * uploadAwait itself checks neither guard.
 */
package com.h2o.services.upload

import android.content.Context
import android.net.Uri
import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.logging.AppLogger
import com.h2o.services.UriRequestBody
import com.h2o.services.persistence.PersistenceRepositories
import com.h2o.services.persistence.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.HttpException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

class PpgUploadManager(
    private val context: Context,
    private val settingsRepository: SettingsRepository = PersistenceRepositories.settings(context),
) {
    /**
     * Written from the IO coroutine and read on the caller's thread. Only the latest success is
     * kept, so uploading A, then B, then A again sends A a second time.
     */
    @Volatile
    private var lastUploadedUri: Uri? = null

    @Volatile
    var isUploadInProgress: Boolean = false
        private set

    fun wasUploaded(uri: Uri?): Boolean {
        // A null Uri never counts as uploaded, even before any upload, when lastUploadedUri is
        // also null.
        return uri != null && uri == lastUploadedUri
    }

    suspend fun uploadAwait(
        csvUri: Uri,
        csvFileName: String,
        startedAt: Long,
        finishedAt: Long,
        heartRate: String,
        bodyTemperature: String
    ): PpgUploadResult {
        val textMediaType = "text/plain".toMediaType()
        val ppgCSVBody = UriRequestBody(context, csvUri, "text/csv".toMediaType())
        val ppgFileParts = MultipartBody.Part.createFormData("ppg_file", csvFileName, ppgCSVBody)
        // Epoch milliseconds are formatted in the device's default time zone, since none is set.
        // Locale.US keeps the digits ASCII.
        val isoFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        // The weight is read from settings inside the lambda, so the value sent is the one stored
        // when the request runs.
        val result = RetrofitClient.call(
            apiCall = {
                val api = RetrofitClient.instance.create(ApiService::class.java)
                api.uploadManualPpgData(
                    ppgFileParts,
                    isoFormat.format(startedAt).toRequestBody(textMediaType),
                    isoFormat.format(finishedAt).toRequestBody(textMediaType),
                    null,
                    null,
                    null,
                    heartRate.toRequestBody(textMediaType),
                    bodyTemperature.toRequestBody(textMediaType),
                    settingsRepository.getWeight().toRequestBody(textMediaType),
                )
            },
            responseType = ResponseBody::class.java
        )

        return when (result) {
            is ApiResult.Success -> PpgUploadResult.Success
            is ApiResult.Error -> {
                // Errors split by isRetryableUploadFailure; upload only logs both kinds and never
                // retries.
                if (isRetryableUploadFailure(result.exception)) {
                    PpgUploadResult.RetryableFailure(result.exception)
                } else {
                    PpgUploadResult.PermanentFailure(result.exception)
                }
            }
        }
    }

    fun upload(
        csvUri: Uri,
        csvFileName: String,
        startedAt: Long,
        finishedAt: Long,
        heartRate: String,
        bodyTemperature: String
    ) {
        if (isUploadInProgress) {
            AppLogger.w(TAG, "Upload ignored: upload already in progress")
            return
        }

        if (csvUri == lastUploadedUri) {
            AppLogger.w(TAG, "Upload ignored: file already uploaded")
            return
        }

        // Set before launching, so a call that reaches the first check after this line is rejected
        // until the finally block clears it.
        isUploadInProgress = true

        CoroutineScope(Dispatchers.IO).launch {
            try {
                when (val result = uploadAwait(csvUri, csvFileName, startedAt, finishedAt, heartRate, bodyTemperature)) {
                    is PpgUploadResult.Success -> {
                        lastUploadedUri = csvUri
                        AppLogger.i(TAG, "Upload completed: file=$csvFileName")
                    }

                    is PpgUploadResult.RetryableFailure -> {
                        AppLogger.e(TAG, "Upload failed: file=$csvFileName", result.exception)
                    }

                    is PpgUploadResult.PermanentFailure -> {
                        AppLogger.e(TAG, "Upload failed: file=$csvFileName", result.exception)
                    }
                }
            } catch (e: Exception) {
                AppLogger.e(TAG, "Unexpected upload error: file=$csvFileName", e)
            } finally {
                // Cleared on every path, so a failed upload does not block later ones.
                isUploadInProgress = false
            }
        }
    }

    companion object {
        private const val TAG = "H2O PpgUploadManager"
    }

    // Network errors, timeouts, rate limiting and server errors are worth retrying.
    private fun isRetryableUploadFailure(exception: Throwable): Boolean {
        if (exception is IOException) {
            return true
        }

        if (exception is HttpException) {
            // For example, 408, 429 and 503 are retryable, while 400 or 404 are permanent. Any
            // exception that is neither IOException nor HttpException is also permanent.
            return exception.code() == 408 ||
                    exception.code() == 429 ||
                    exception.code() in 500..599
        }

        return false
    }
}

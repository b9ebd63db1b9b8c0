package com.h2o.activities.logs

import android.content.Context
import android.net.Uri

import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.logging.AppLogger
import com.h2o.services.UriRequestBody

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/**
 * Owns manual PPG upload requests from the Logs screen.
 *
 * Responsibilities:
 * - emit a `Started` state before the upload runs;
 * - build a multipart request from the local CSV;
 * - prevent duplicate manual uploads for the same file;
 * - forward the final success/failure result back to the screen.
 *
 * The controller does not retry internally and does not know anything about
 * the ECG stage. Its job is only to turn one explicit user action into one
 * backend request, while protecting against obvious duplicates.
 */
class LogsManualUploadController(
    context: Context,
    private val apiServiceProvider: () -> ApiService,
    private val onResult: (ManualUploadResult) -> Unit
) {
    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope. Main.immediate runs emit
     * and onResult on the main thread, inline when the caller is already there.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val textMediaType = "text/plain".toMediaTypeOrNull()
    private val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    @Volatile
    private var uploadInProgress: Boolean = false

    @Volatile
    private var lastManualUploadedUri: Uri? = null

    /**
     * Upload guard rails before the request ever leaves the app.
     *
     * The checks run in this order:
     * 1. automatic upload in progress;
     * 2. another manual upload already running;
     * 3. no completed CSV selected;
     * 4. current file already uploaded.
     *
     * Only after these checks do we mark the upload as in progress, emit the
     * `Started` state and enqueue the actual network work.
     */

    fun upload(request: ManualUploadRequest) {
        if (request.automaticUploadInProgress) {
            AppLogger.w(TAG, "Manual upload ignored: automatic upload is in progress")
            emit(ManualUploadResult.Rejected("PPG file is being uploaded automatically"))
            return
        }

        if (uploadInProgress) {
            AppLogger.w(TAG, "Manual upload ignored: upload already in progress")
            emit(ManualUploadResult.Rejected("PPG upload is already in progress"))
            return
        }

        val csvUri = request.csvUri
        if (csvUri == null) {
            AppLogger.w(TAG, "Manual PPG upload unavailable: no completed CSV")
            emit(ManualUploadResult.Rejected("No collected data to upload"))
            return
        }

        // Uri equality, so the same file can be sent again only after resetUploadedFile or a
        // different Uri.
        if (csvUri == lastManualUploadedUri) {
            AppLogger.w(TAG, "Manual PPG upload ignored: file already uploaded")
            emit(ManualUploadResult.Rejected("This PPG file has already been uploaded"))
            return
        }

        // Fallback name looks like ppg_data_<epoch millis>.csv, unique per call at millisecond
        // granularity.
        val csvFileName = request.csvFileName ?: "ppg_data_${System.currentTimeMillis()}.csv"
        // Set before launching so a second call arriving before the coroutine runs is rejected.
        // The finally block clears it on success, error or cancellation.
        uploadInProgress = true
        AppLogger.i(TAG, "Manual PPG upload started: file=$csvFileName")
        emit(ManualUploadResult.Started)

        // Request parts are built here on the main dispatcher, so formatter is only touched from
        // the main thread.
        scope.launch {
            try {
                val csvRequestBody = UriRequestBody(
                    context = appContext,
                    uri = csvUri,
                    mediaType = "text/csv".toMediaTypeOrNull()
                )
                val filePart = MultipartBody.Part.createFormData("ppg_file", csvFileName, csvRequestBody)
                val bodyTemperature = request.bodyTemperature.toRequestBody(textMediaType)
                val heartRate = request.heartRate.toRequestBody(textMediaType)
                val weight = request.weight.toRequestBody(textMediaType)
                // Formatted in the device default time zone; Locale.US keeps digits ASCII.
                val startTime = formatter.format(request.startedAt).toRequestBody(textMediaType)
                val endTime = formatter.format(request.finishedAt).toRequestBody(textMediaType)

                // Only the blocking network call moves to IO; the result is handled back on the
                // main thread.
                val response = withContext(Dispatchers.IO) {
                    RetrofitClient.call(
                        { apiServiceProvider().uploadManualPpgData(
                             ppgFile = filePart,
                             startTime = startTime,
                             finishTime = endTime,
                             heartRate = heartRate,
                             bodyTemp = bodyTemperature,
                             weight = weight
                        ) },
                        ResponseBody::class.java
                    )
                }

                when (response) {
                    is ApiResult.Success -> {
                        // Recorded only on success, so a failed upload of the same file can be
                        // retried.
                        lastManualUploadedUri = csvUri
                        AppLogger.i(TAG, "Manual PPG upload completed: file=$csvFileName")
                        // Already on the main dispatcher, so onResult is called directly instead
                        // of through emit.
                        onResult(ManualUploadResult.Success(csvUri, csvFileName))
                    }
                    is ApiResult.Error -> {
                        AppLogger.e(TAG, "Manual PPG upload failed: file=$csvFileName", response.exception)
                        onResult(ManualUploadResult.Error("PPG upload failed", response.exception))
                    }
                }
            } catch (error: CancellationException) {
                // Cancelled by destroy: no result goes to the screen.
                throw error
            } catch (error: Exception) {
                AppLogger.e(TAG, "Unexpected manual PPG upload error: file=$csvFileName", error)
                onResult(ManualUploadResult.Error("PPG upload failed", error))
            } finally {
                uploadInProgress = false
            }
        }
    }

    fun resetUploadedFile() {
        lastManualUploadedUri = null
    }

    fun isUploading(): Boolean = uploadInProgress

    fun destroy() {
        // After cancel, emit's launch never runs, so no further results reach onResult.
        scope.cancel()
    }

    /**
     * Rejections and Started go through the scope so they stop after destroy. When called on the
     * main thread, they arrive before upload returns.
     */
    private fun emit(result: ManualUploadResult) {
        scope.launch {
            onResult(result)
        }
    }

    companion object {
        private const val TAG = "H2O LogsManualUploadController"
    }
}

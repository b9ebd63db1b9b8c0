/*
 * Holds the input for a manual upload: an optional CSV file, three vitals as text, a start and end
 * time, and whether an automatic upload is already running.
 */
package com.h2o.activities.logs

import android.net.Uri

data class ManualUploadRequest(
    val csvUri: Uri?,
    val csvFileName: String?,
    val heartRate: String,
    val bodyTemperature: String,
    val weight: String,
    val startedAt: Long,
    val finishedAt: Long,
    val automaticUploadInProgress: Boolean
)

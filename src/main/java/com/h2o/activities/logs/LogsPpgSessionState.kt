/*
 * Holds whether PPG recording runs, plus the current and completed CSV files.
 */
package com.h2o.activities.logs

import android.net.Uri

data class LogsPpgSessionState(
    val recording: Boolean,
    val currentCsvUri: Uri?,
    val completedCsvUri: Uri?,
    val completedCsvFileName: String?
)

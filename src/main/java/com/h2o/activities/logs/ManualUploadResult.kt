/*
 * Lists the outcomes of a manual upload: started, rejected with a message, succeeded with the
 * file's Uri and name, or failed with a message and an optional cause.
 */
package com.h2o.activities.logs

import android.net.Uri

sealed class ManualUploadResult {
    object Started : ManualUploadResult()
    data class Rejected(val message: String) : ManualUploadResult()
    data class Success(val uri: Uri, val fileName: String) : ManualUploadResult()
    data class Error(val message: String, val throwable: Throwable? = null) : ManualUploadResult()
}

/*
 * Outcome of one upload, with the causing exception kept for both failure kinds.
 */
package com.h2o.services.upload

sealed class PpgUploadResult {
    object Success : PpgUploadResult()
    data class RetryableFailure(val exception: Throwable) : PpgUploadResult()
    data class PermanentFailure(val exception: Throwable) : PpgUploadResult()
}

/*
 * Upload job states matching WorkInfo.State; only the first three count as active.
 */
package com.h2o.services.persistence

enum class UploadWorkStatus {
    ENQUEUED,
    BLOCKED,
    RUNNING,
    SUCCEEDED,
    FAILED,
    CANCELLED,
}

/*
 * Snapshot of one upload job; active covers ENQUEUED, BLOCKED and RUNNING, the states that have
 * not finished.
 */
package com.h2o.services.persistence

data class UploadState(
    val uniqueWorkName: String,
    val status: UploadWorkStatus,
    val runAttemptCount: Int,
) {
    val active: Boolean
        get() = status == UploadWorkStatus.ENQUEUED ||
            status == UploadWorkStatus.BLOCKED ||
            status == UploadWorkStatus.RUNNING
}

/*
 * Maps each WorkInfo.State to the UploadWorkStatus of the same name. The when has no else branch,
 * so if WorkInfo.State gains a constant, this stops compiling until it is mapped.
 */
package com.h2o.services.persistence

import androidx.work.WorkInfo

object UploadWorkStateMapper {
    fun map(state: WorkInfo.State): UploadWorkStatus =
        when (state) {
            WorkInfo.State.ENQUEUED -> UploadWorkStatus.ENQUEUED
            WorkInfo.State.BLOCKED -> UploadWorkStatus.BLOCKED
            WorkInfo.State.RUNNING -> UploadWorkStatus.RUNNING
            WorkInfo.State.SUCCEEDED -> UploadWorkStatus.SUCCEEDED
            WorkInfo.State.FAILED -> UploadWorkStatus.FAILED
            WorkInfo.State.CANCELLED -> UploadWorkStatus.CANCELLED
        }
}

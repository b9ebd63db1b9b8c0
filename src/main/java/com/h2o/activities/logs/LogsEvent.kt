/*
 * Events for the logs screen, carrying either an upload result or an error message.
 */
package com.h2o.activities.logs

sealed class LogsEvent {
    data class UploadResult(val result: ManualUploadResult) : LogsEvent()
    data class Error(val message: String) : LogsEvent()
}

package com.h2o.services.ble.application

/**
 * Rejected means a precondition refused the action; Failed means the operation reported false.
 */
sealed interface ApplicationActionResult<out T> {
    data class Success<T>(val value: T) : ApplicationActionResult<T>

    data class Rejected(val reason: ApplicationRejectionReason) : ApplicationActionResult<Nothing>

    data class Failed(val message: String? = null) : ApplicationActionResult<Nothing>
}

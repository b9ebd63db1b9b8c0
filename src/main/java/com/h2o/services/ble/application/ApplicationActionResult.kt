/*
 * Models an action outcome as Success with a value, Rejected with a reason, or Failed with an
 * optional message; helpers collapse it to a Boolean or a nullable value.
 */
package com.h2o.services.ble.application

sealed interface ApplicationActionResult<out T> {
    data class Success<T>(val value: T) : ApplicationActionResult<T>

    data class Rejected(val reason: ApplicationRejectionReason) : ApplicationActionResult<Nothing>

    data class Failed(val message: String? = null) : ApplicationActionResult<Nothing>
}

fun ApplicationActionResult<*>.toLegacyBoolean(): Boolean =
    this is ApplicationActionResult.Success

fun <T> ApplicationActionResult<T>.valueOrNull(): T? =
    (this as? ApplicationActionResult.Success)?.value

@file:JvmName("ApplicationActionResultKt")

package com.h2o.services.ble.application

/**
 * Rejected and Failed both become false, so the reason is lost.
 */
fun ApplicationActionResult<*>.toLegacyBoolean(): Boolean =
    this is ApplicationActionResult.Success

fun <T> ApplicationActionResult<T>.valueOrNull(): T? =
    (this as? ApplicationActionResult.Success)?.value

/*
 * Pairs a device MAC address with a name that may be null.
 */
package com.h2o.services.persistence

data class SavedBleDevice(
    val macAddress: String,
    val name: String?,
)

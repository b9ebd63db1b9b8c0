/*
 * Exposes the BLE runtime's scan start as a function that takes an array of filter strings and
 * returns its Boolean result.
 */
package com.h2o.services

import com.h2o.services.ble.BleRuntime

internal class StartScanFunction(
    private val runtime: BleRuntime
) : (Array<String>) -> Boolean {
    override fun invoke(filters: Array<String>): Boolean = runtime.startScan(filters)
}

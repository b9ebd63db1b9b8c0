/*
 * Exposes the BLE runtime's initial setup as a function that takes scan data and returns the
 * runtime's Boolean result unchanged.
 */
package com.h2o.services

import com.h2o.data.DeviceScanData
import com.h2o.services.ble.BleRuntime

internal class StartInitialSetupFunction(
    private val runtime: BleRuntime
) : (DeviceScanData) -> Boolean {
    override fun invoke(scanData: DeviceScanData): Boolean = runtime.startInitialSetup(scanData)
}

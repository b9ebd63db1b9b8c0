/*
 * Single-method callback receiving one scanned device; usable as a lambda.
 */
package com.h2o.services.ble

import com.h2o.data.DeviceScanData

fun interface BleScanObserver {
    fun onDeviceScanResult(device: DeviceScanData)
}

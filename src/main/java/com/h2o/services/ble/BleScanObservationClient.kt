/*
 * Lets a caller register a scan observer and later remove it.
 */
package com.h2o.services.ble

interface BleScanObservationClient {
    fun setBleScanObserver(observer: BleScanObserver)
    fun clearBleScanObserver(observer: BleScanObserver): Boolean
}

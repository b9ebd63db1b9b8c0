/*
 * Boolean-returning commands to start and stop Home vitals and request battery.
 */
package com.h2o.services.ble

interface BleVitalsClient {
    fun requestHomeVitals(): Boolean
    fun stopHomeVitals(): Boolean
    fun requestBattery(): Boolean
}

/*
 * Forwards a scanned device record to the service to be saved as the selected device.
 */
package com.h2o.services

import com.h2o.data.DeviceScanData

internal class SaveSelectedDevice(
    private val receiver: BackgroundBleService
) : (DeviceScanData) -> Unit {
    override fun invoke(device: DeviceScanData) {
        receiver.saveSelectedDevice(device)
    }
}

/*
 * Enumerates the modes BleGateway.startSensorStream accepts; it has one value.
 */
package com.h2o.services.ble.api

enum class SensorStreamMode {
    PPG_ACC_ACTIVITY_25_HZ
}

package com.h2o.data

/**
 * 描述扫描到的设备信息
 */
data class DeviceScanData(
    val deviceName: String,
    val deviceMac: String,
    var rssi: Int,
    var isConnected: Boolean
)

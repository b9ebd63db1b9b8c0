package com.h2o.services.ble

/**
 * Live BLE status and vitals operations used by Home.
 */
interface BleHomeClient : BleServiceStateClient, BleConnectionClient, BleVitalsClient

package com.h2o.services.ble

/**
 * BLE operations used by main.
 */
interface BleMainClient : BleServiceStateClient, BleConnectionClient

/*
 * Single client type combining the logs, main, telemetry-state, runtime-event and scan-observer
 * contracts.
 */
package com.h2o.services.ble

interface BleServiceClient : LogsBleClient,
    BleMainClient,
    BleTelemetryStateClient,
    BleRuntimeEventObservationClient,
    BleScanObservationClient

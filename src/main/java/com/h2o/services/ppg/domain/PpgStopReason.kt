/*
 * Names why a recording stopped: user, reconnect timeout, shutdown, failed start.
 */
package com.h2o.services.ppg.domain

enum class PpgStopReason { USER, RECONNECT_TIMEOUT, SERVICE_SHUTDOWN, START_FAILED }

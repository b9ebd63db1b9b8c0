/*
 * Names the transport states, from stopped through starting, running, restarting and stopping.
 */
package com.h2o.services.ppg.domain

enum class PpgTransportState { STOPPED, START_REQUESTED, RUNNING, RESTARTING, STOP_REQUESTED }

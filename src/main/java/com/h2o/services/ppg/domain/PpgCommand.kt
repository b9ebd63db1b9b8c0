/*
 * Lists the operator commands that the exclusivity policy gates by recording phase.
 */
package com.h2o.services.ppg.domain

enum class PpgCommand { START_PPG, STOP_PPG, BATTERY, HEART_RATE, TEMPERATURE, START_SENSOR_STREAM, STOP_SENSOR_STREAM, DISCONNECT, EMERGENCY_SHUTDOWN }

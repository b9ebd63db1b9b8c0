/*
 * Names the stages of a recording, from idle to completed, interrupted or failed.
 */
package com.h2o.services.ppg.domain

enum class PpgRecordingPhase { IDLE, STARTING, RECORDING, STOPPING, FINALIZING, COMPLETED, INTERRUPTED, FAILED }

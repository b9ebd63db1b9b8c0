/*
 * Names the causes a recovery can carry, from stream stall to manual.
 */
package com.h2o.services.ppg.domain

enum class PpgRecoveryReason { STREAM_STALL, LOW_SAMPLE_RATE, RECONNECTED, DESCRIPTOR_RESTORED, MANUAL }

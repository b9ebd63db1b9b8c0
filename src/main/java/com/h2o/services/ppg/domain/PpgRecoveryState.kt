/*
 * Names the recovery states: none, scheduled, recovering, or exhausted.
 */
package com.h2o.services.ppg.domain

enum class PpgRecoveryState { NONE, SCHEDULED, RECOVERING, EXHAUSTED }

/*
 * Stored session states: RECORDING while active, then COMPLETED or INTERRUPTED.
 */
package com.h2o.services.persistence

enum class PpgSessionStatus {
    RECORDING,
    COMPLETED,
    INTERRUPTED,
}

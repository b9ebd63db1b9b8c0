/*
 * Carries a status, a message and a list of WaterIntakeRow entries.
 */
package com.h2o.models.responses

data class GetWaterIntakeResponse(
    val status: String,
    val message: String,
    val rows: List<WaterIntakeRow>
)

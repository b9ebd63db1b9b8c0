/*
 * Wraps a status string together with a list of Sport values.
 */
package com.h2o.models.responses

data class SportsResponse(
    val status: String,
    val sports: List<Sport>
)

/*
 * Holds one water intake entry whose fields, amount included, are all Strings; @SerializedName
 * maps the snake_case JSON keys.
 */
package com.h2o.models.responses

import com.google.gson.annotations.SerializedName

data class WaterIntakeRow(
    val id: String,
    @SerializedName("at_time") val atTime: String,
    @SerializedName("amount_ml") val amountMl: String,
    val note: String
)

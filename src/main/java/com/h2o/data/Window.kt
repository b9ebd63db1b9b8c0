/*
 * Holds one analysis window with every value kept as a String; the prediction fields are nullable,
 * so a window may carry no prediction yet.
 */
package com.h2o.data

data class Window(
    val window_id: String,
    val start_time: String,
    val duration_sec: String,
    val sample_rate_hz: String,
    val hr_bpm: String,
    val body_temp_c: String,
    val predicted_class_id: String?,
    val predicted_class_name: String?,
    val score: String?,
    val model_version: String?,
    val predicted_at: String?
)

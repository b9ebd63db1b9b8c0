package com.h2o.data

/** The time range that an analytics answer covers (HistoryData.range). */
data class Range(
    val start: String,
    val end: String
)
